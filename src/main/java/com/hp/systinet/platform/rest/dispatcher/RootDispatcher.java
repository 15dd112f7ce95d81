package com.hp.systinet.platform.rest.dispatcher;

import com.hp.systinet.platform.rest.audit.PlatformRestAuditor;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.ext.ResponsePostProcessor;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.transaction.TransactionAwareExecutor;
import com.hp.systinet.repository.exceptions.AccessControlException;

import java.net.URI;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

/**
 * Dispatcher on the root path level.
 */
public class RootDispatcher {


    /**
     * Length of the deploy path suffix, used to step past "/platform/rest" when extracting the
     * remaining path.
     */
    private static final int DEPLOY_URL_SUFFIX_LENGTH = "/platform/rest".length();

    // Cached value of httpsInUse
    private Boolean httpsInUseBoolean;

    private String httpsInUse;

    private String httpsUrlBase;

    private String httpUrlBase;

    private TransactionAwareExecutor transactionAwareExecutor;

    private ResponsePostProcessor responsePostProcessor;

    private boolean auditEndpointEvents;

    public void setAuditEndpointEvents(boolean auditEndpointEvents) {
        this.auditEndpointEvents = auditEndpointEvents;
    }

    /**
     * Sets ResponsePostProcessor intance.
     * @param responsePostProcessor the post-processor applied to dispatched responses
     */
    public void setResponsePostProcessor(ResponsePostProcessor responsePostProcessor) {
        this.responsePostProcessor = responsePostProcessor;
    }


    public ResponsePostProcessor getResponsePostProcessor() {
        return responsePostProcessor;
    }

    /**
     * Sets the TransactionAwareExecutor instance to be used for running all REST endpoints in single transactions.
     * @param transactionAwareExecutor the executor
     */
    public void setTransactionAwareExecutor(TransactionAwareExecutor transactionAwareExecutor) {
        this.transactionAwareExecutor = transactionAwareExecutor;
    }

    /**
     * Gets the currently set TransactionAwareExecutor instance.
     * @return The TransactinoAwareExecutor or null if no txAwareExecutor is set.
     */
    public TransactionAwareExecutor getTransactionAwareExecutor() {
        return transactionAwareExecutor;
    }

    /**
     * Sets whether HTTPS is in use or not.
     *
     * @param httpsInUse true/false
     */
    public void setHttpsInUse(String httpsInUse) {
        this.httpsInUse = httpsInUse;
    }

    /**
     * Gets whether HTTPS is in use or not.
     *
     * @return true/false
     */
    public String getHttpsInUse() {
        return httpsInUse;
    }

    /**
     * Gets whether HTTPS is in use or not as boolean.
     *
     * @return valueOf(getHttpsInUse())
     */
    public boolean isHttpsUse() {
        // Unlike isHttpsInUseBoolean, this is re-evaluated on every call; a null or non-"true"
        // value gives false.
        return Boolean.valueOf(httpsInUse);
    }

    public void setHttpsUrlBase(String httpsUrlBase) {
        this.httpsUrlBase = httpsUrlBase;
    }

    public void setHttpUrlBase(String httpUrlBase) {
        this.httpUrlBase = httpUrlBase;
    }


    protected void auditRequest(RestContext request) {
        if (auditEndpointEvents) {
            PlatformRestAuditor.onRequestReceived(request);
        }
    }

    /**
     * Do the redirection to secure URL.
     *
     * @param request HTTP request
     * @return Response
     */
    protected Response redirectToSecureUrl(RestContext request) {
        URI requestURI = request.getRequestURI();
        String requestUriStr = requestURI.toASCIIString();
        // Requests already under the secure prefix must never be redirected again, which would
        // loop.
        Validate.isTrue(requestUriStr.indexOf("/platform/restSecure") == -1);
        boolean isHttps = requestUriStr.startsWith("https");

        // The first marker after the scheme and host ends the deploy root; the path may repeat it.
        int deployIdx = requestUriStr.indexOf("/platform/rest", requestUriStr.indexOf("://") + 3);
        String baseUrl;
        // Only a plain-HTTP request with HTTPS configured switches to the configured HTTPS base;
        // otherwise the request's own scheme and host are kept.
        if ((isHttpsUse() && isHttps == false)) {
            baseUrl = httpsUrlBase;
        } else {
            baseUrl = requestUriStr.substring(0, deployIdx);
        }
        int pathIdx = requestUriStr.indexOf("/", deployIdx + DEPLOY_URL_SUFFIX_LENGTH);
        String path = requestUriStr.substring(pathIdx == -1 ? deployIdx + DEPLOY_URL_SUFFIX_LENGTH : pathIdx);
        return doHttpRedirect(request, baseUrl + "/platform/restSecure" + path);
    }

    /**
     * Returns true if using HTTPS was configured
     * @return
     */
    public boolean isHttpsInUseBoolean() {
        // Parsed once and cached; later calls to setHttpsInUse do not change the cached result.
        if (httpsInUseBoolean == null) {
            httpsInUseBoolean = Boolean.parseBoolean(getHttpsInUse());
        }
        return httpsInUseBoolean;
    }

    /**
     * Builds a "See Other" redirect response to the given URL.
     *
     * @param request HTTP request
     * @param redirectUrl the target URL
     * @return Response
     */
    protected Response doHttpRedirect(RestContext request, String redirectUrl) {
        // 303 See Other makes the client repeat the request with GET at the new location.
        Response response = new Response(HttpStatus.SEE_OTHER.getCode());
        response.setLocation(redirectUrl);
        return response;
    }

    /**
     * Calls the given callable, performing any common task for handling because of that call (wrapping in transaction, redirection to https REST API 
     * if needed, etc).
     *
     * @param readOnly
     *     <code>true</code>/<code>false</code> if it should be performed in (newly) created read-only/read-write transaction
     *
     * @param redirectToSecure must be <code>true</code> if redirection to https REST API is needed. In your code you should be able to differentiate whether you are on
     * https (usually testing wheter redirect URI starts with "https:") and if so, you should not provide redirection (and just do the job there
     * and then). It is useful if you have some code that can be shared by https & http impl - for example methods
     * "getResource(...)" are typically like that.
     *
     * @param callable the method to be called.
     *
     * @return the response as returned from the callable.
     */
    public Response doControlledDispatch(final RestContext request, final boolean redirectToSecure, boolean readOnly, final Callable<Response> callable) {
        // Boxing the flag selects a transactional dispatch; a null flag is reserved for the
        // non-transactional path.
        return doControlledDispatch(request, redirectToSecure, Boolean.valueOf(readOnly), callable);
    }

    /**
     * Calls the given callable, performing any common task for handling because of that call (wrapping in transaction, redirection to https REST API
     * if needed, etc).
     * Transaction is not started.
     *
     * @param redirectToSecure must be <code>true</code> if redirection to https REST API is needed. In your code you should be able to differentiate whether you are on
     * https (usually testing wheter redirect URI starts with "https:") and if so, you should not provide redirection (and just do the job there
     * and then). It is useful if you have some code that can be shared by https & http impl - for example methods
     * "getResource(...)" are typically like that.
     *
     * @param callable the method to be called.
     *
     * @return the response as returned from the callable.
     * @throws com.hp.systinet.platform.rest.exceptions.PlatformRestException if the callable throws a checked exception.
     */
    public Response doControlledDispatchNonTx(final RestContext request, final boolean redirectToSecure, final Callable<Response> callable) {
        return doControlledDispatch(request, redirectToSecure, null, callable);
    }


    /**
     * Lets checked exceptions from the transaction executor propagate without being declared.
     */
    @SneakyThrows
    private Response doControlledDispatch(final RestContext request, final boolean redirectToSecure, Boolean readOnly, final Callable<Response> callable) {
        Response response;
        // An access-control failure becomes a redirect to the secure API only when requested and
        // when the request is not already on the secure path; otherwise it is rethrown.
        Callable<Response> responseCallable = new Callable<Response>() {
            public Response call() throws Exception {
                try {
                    return callable.call();
                } catch (AccessControlException exc) {
                    if (redirectToSecure && !request.getRequestURI().getPath().contains("platform/restSecure/")) {
                        return redirectToSecureUrl(request);
                    } else
                        throw exc;
                }
            }
        };
        // The non-transactional path calls the same wrapper, without a transaction.
        if (readOnly == null) {
            try {
                response = responseCallable.call();
            } catch (RuntimeException e) {
                // runtime exceptions are rethrown unchanged
                throw e;
            } catch (Exception e) {
                // checked exceptions should be wrapped
                throw new PlatformRestException(
                        new L10nPlatformRestCompat("internal.error"),
                        RestErrorCodes.APPLICATION_ERROR, e);
            }
        } else if (readOnly.booleanValue()) {
            response = getTransactionAwareExecutor().executeReadonlyOperation(
                    responseCallable);
        } else {
            response = getTransactionAwareExecutor().executeWritableOperation(
                    responseCallable);
        }
        // Post-processing runs after the transaction has finished and is skipped for a null
        // response; the response it returns is the one sent.
        ResponsePostProcessor responsePostProcessor = getResponsePostProcessor();
        if (responsePostProcessor != null && response != null) {
            response = responsePostProcessor.postProcessResponse(response);
        }
        return response;
    }
}
