// Stand-in for the in-house REST framework: the per-request context handed to every handler.
package org.hp.symphony.rest.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.util.LinkProcessor;

public class RestContext {

    private final HttpServletRequest request;
    private final String requestPath;
    private final String baseUri;
    private final Map<String, List<String>> query;
    private final AcceptHeader acceptHeader;
    private final MediaType outputMediaType;
    private final LinkProcessor linkProcessor = new LinkProcessor();

    RestContext(HttpServletRequest request, String requestPath, String baseUri, Map<String, List<String>> query,
            MediaType outputMediaType) {
        this.request = request;
        this.requestPath = requestPath;
        this.baseUri = baseUri;
        this.query = query;
        this.acceptHeader = new AcceptHeader(request.getHeader("Accept"));
        this.outputMediaType = outputMediaType;
    }

    public String getMethod() {
        return request.getMethod();
    }

    /** The absolute request URL, query included. */
    public URI getRequestURI() {
        String q = request.getQueryString();
        return URI.create(request.getRequestURL() + (q == null ? "" : "?" + q));
    }

    /** The path after the servlet mount, without a leading '/', still percent-encoded, with matrix parameters. */
    public String getRequestPath() {
        return requestPath;
    }

    /** The URL of the servlet mount, ending with '/'. */
    public String getBaseUri() {
        return baseUri;
    }

    public MediaType getOutputMediaType() {
        return outputMediaType;
    }

    public AcceptHeader getAcceptHeader() {
        return acceptHeader;
    }

    public String getHttpHeader(String name) {
        return request.getHeader(name);
    }

    public String getParameter(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    public String[] getParameterValues(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.toArray(new String[values.size()]);
    }

    public boolean isParameter(String name) {
        return query.containsKey(name);
    }

    public int getPagingPageSize(int dflt) {
        return intParameter("page-size", dflt);
    }

    public int getPagingStartIndex(int dflt) {
        return intParameter("start-index", dflt);
    }

    private int intParameter(String name, int dflt) {
        String value = getParameter(name);
        if (value == null || value.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new RestException(RestErrorCodes.INVALID_PAGING_PARAMETER);
        }
    }

    /** The request entity; it can be read once. */
    public InputStream getMessageBody() throws IOException {
        return request.getInputStream();
    }

    public void deserializeTo(Representation representation) throws IOException {
        representation.from(getMessageBody());
    }

    /** The request Content-Length, -1 when unknown (e.g. chunked). */
    public long getInputContentLength() {
        return request.getContentLengthLong();
    }

    /** The request Content-Type, or null when absent. */
    public MediaType getInputMediaType() {
        String type = request.getContentType();
        return type == null || type.trim().isEmpty() ? null : MediaType.valueOf(type);
    }

    public LinkProcessor getLinkProcessor() {
        return linkProcessor;
    }
}
