/*
 * Serves a GET that turns a taxonomy's stored data into an ATOM category document using an XSLT
 * stylesheet loaded from the classpath. The path segment holds a taxonomy key and a property name
 * split at the last colon. The key is resolved to a taxonomy artifact through TaxonomyService, and
 * the artifact is loaded with only its "checked" property. Its data stream is transformed only
 * when the response body is written. A small pool of lazily built Transformers is shared across
 * requests: getTransformer picks one round-robin under a lock, and each transform runs
 * synchronized on the chosen instance.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.dispatcher.EntryDispatcherParent;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/**
 * Get ATOM category document for the selected taxonomy.
 * Uses XSLT to transform category structure to ATOM XML format.
 */
@DispatchedPath("/category-document/{taxonomyV3KeyColonPropertyName}")
public class AppCategoryDocumentDispatcher extends EntryDispatcherParent {
    /**
     * Read from the taxonomy to set the FIXED stylesheet parameter; it is also the only part
     * loaded for the artifact.
     */
    private final static String PROPERTY_NAME_CHECKED = "checked";

    /**
     * Artifact type name passed to getArtifactByParams when loading the taxonomy.
     */
    private static final String TAXONOMY_ARTIFACT = "taxonomyArtifact";

    /**
     * Classpath resource opened once per pool slot; if it is absent, getTransformer throws
     * IllegalStateException.
     */
    private static final String XSLT_LOCATION = "/com/hp/systinet/platform/rest/xslt/taxonomyToAtomCategoryDocument.xslt";

    // Transformers are used round-robin; each use is synchronized on the transformer itself
    private final static int TRANSFORMER_POOL_SIZE = 4;

    /**
     * Created on first use by getFactory.
     */
    private TransformerFactory factory = null;

    /**
     * Allocated on the first getTransformer call; each slot is filled the first time its index is
     * picked and never cleared afterwards.
     */
    private Transformer[] transformerPool = null;

    /**
     * Guards the round-robin counter and the creation and filling of pool slots.
     */
    private final Object transformerIdxLock = new Object();

    /**
     * Grows on every call and wraps past Integer.MAX_VALUE; the mask still yields a slot from 0 to
     * 3, since Integer.MIN_VALUE & 3 is 0.
     */
    private int transformerIdx = 0;

    private TaxonomyService taxonomyService;

    public AppCategoryDocumentDispatcher() {
        super("categoryId");
    }

    public void setTaxonomyService(TaxonomyService taxonomyService) {
        this.taxonomyService = taxonomyService;
    }

    public TaxonomyService getTaxonomyService() {
        return taxonomyService;
    }

    public TransformerFactory getFactory() {
        if (factory == null) {
            factory = TransformerFactory.newInstance();
        }
        return factory;
    }

    /**
     * Returns the transformer for the next slot, compiling the stylesheet on first use of that
     * slot, so up to four separate compilations happen. The same instance comes back every fourth
     * call, so callers must synchronize on it while setting parameters and transforming.
     */
    public Transformer getTransformer() {
        int idx = 0;
        synchronized (transformerIdxLock) {
            // The pool array is created under the lock, so concurrent first calls share one.
            if (transformerPool == null) {
                transformerPool = new Transformer[TRANSFORMER_POOL_SIZE];
            }
            // Counter values 0 to 5 map to slots 0, 1, 2, 3, 0, 1.
            idx = (transformerIdx++) & (TRANSFORMER_POOL_SIZE - 1); // TRANSFORMER_POOL_SIZE must be power of 2!
            if (transformerPool[idx] == null) {
                InputStream resource = AppCategoryDocumentDispatcher.class.
                        getResourceAsStream(XSLT_LOCATION);
                if (resource == null) {
                    throw new IllegalStateException("cannot open XSLT file: " + XSLT_LOCATION);
                }

                try {
                    // If compilation fails the slot stays null, so a later call landing on the
                    // same index tries to build it again.
                    transformerPool[idx] = getFactory().newTransformer(new StreamSource(resource));
                } catch (TransformerConfigurationException e) {
                    throw new RuntimeException("problem loading XSLT file", e);
                } finally {
                    try {
                        resource.close();
                    } catch (IOException e) {
                        // the transformer is already built or has failed; nothing is lost
                    }
                }

            }
        }

        // Reading outside the lock is fine here because the slot was set above and is never reset.
        return transformerPool[idx];
    }

    /**
     * Get ATOM category document (taxonomy transformed by XSLT transformer)
     *
     * @param request                        the request context
     * @param taxonomyV3KeyColonPropertyName the V3 key of taxonomy and property name concatenated by ':'.
     * @return the requested item
     * @throws com.hp.systinet.platform.rest.exceptions.PlatformRestException
     *          if the document doesn't exist
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atomcat+xml")
    public Response getAtomCategoryDocument(final RestContext request,
                                            @UriVariableBinding("taxonomyV3KeyColonPropertyName") final String taxonomyV3KeyColonPropertyName) {
        auditRequest(request);

        return doControlledDispatch(request, true, true,
                new Callable<Response>() {

                    public Response call() throws Exception {
                        // Splits at the last colon so the key itself may contain colons:
                        // "a:b:prop" gives key "a:b" and property "prop".
                        final int lastIndexOf = taxonomyV3KeyColonPropertyName.lastIndexOf(":");
                        if (lastIndexOf == -1) {
                            throw new PlatformRestException(
                                    new L10nPlatformRestCompat("invalid.taxonomy.uri.colon.missing").arg(taxonomyV3KeyColonPropertyName),
                                    RestErrorCodes.CLIENT_ERROR);
                        }
                        final String taxonomyV3Key = taxonomyV3KeyColonPropertyName.substring(0, lastIndexOf);
                        // getTaxonomyByUri already throws when the key maps to no UUID; this null
                        // check covers the artifact lookup itself returning null.
                        final ArtifactBase taxonomy = getTaxonomyByUri(taxonomyV3Key);
                        if (taxonomy == null) {
                            throw new PlatformRestException(
                                    new L10nPlatformRestCompat("invalid.taxonomy.uri").arg(taxonomyV3Key),
                                    RestErrorCodes.DOCUMENT_NOT_FOUND);
                        }

                        // Read now and captured by the representation, which runs later when the
                        // body is written.
                        final boolean fixed = taxonomy.getBooleanProperty(PROPERTY_NAME_CHECKED);

                        final Uuid uuid = taxonomy.get_uuid();
                        // The data stream is obtained during dispatch but consumed only inside the
                        // representation's to method.
                        final ArtifactData taxonomyData = getRepositoryService().getArtifactData(uuid);
                        final InputStream inputStream;
                        // When the taxonomy has no data or no stream, no representation is built
                        // and the callable returns null.
                        if (taxonomyData != null && (inputStream = taxonomyData.getInputStream()) != null) {

                            Response response = new Response();
                            response.setRepresentation(new Representation() {
                                public void from(InputStream input) throws IOException {
                                    throw new UnsupportedOperationException("Not supported");
                                }

                                // Runs when the framework writes the response body, after call()
                                // has returned.
                                public void to(OutputStream output) throws IOException {
                                    final Transformer transformer = getTransformer();
                                    // Parameters are state on the shared transformer, so holding
                                    // its lock keeps another request from overwriting
                                    // PROPERTY_NAME, FIXED or UUID between setParameter and
                                    // transform.
                                    synchronized (transformer) {
                                        try {
                                            // set property name parameter
                                            String propertyName = taxonomyV3KeyColonPropertyName.substring(lastIndexOf + 1);
                                            transformer.setParameter("PROPERTY_NAME", propertyName);
                                            // A true "checked" property becomes "yes" and false
                                            // becomes "no".
                                            transformer.setParameter("FIXED", fixed ? "yes" : "no");
                                            transformer.setParameter("UUID", uuid.toString());
                                            // transform
                                            transformer.transform(new StreamSource(inputStream), new StreamResult(output));
                                        } catch (TransformerException e) {
                                            // A stylesheet failure is reported as an internal
                                            // server error under the "xslt.failed" message key.
                                            throw new PlatformRestException(new L10nPlatformRestCompat("xslt.failed"),
                                                    RestErrorCodes.INTERNAL_SERVER_ERROR, e);
                                        } finally {
                                            // Closes the taxonomy stream whether or not the
                                            // transform succeeded, while the transformer lock is
                                            // still held.
                                            inputStream.close();
                                        }
                                    }
                                }
                            });

                            return response;
                        }

                        // Reached only when there is no taxonomy data to transform.
                        return null;
                    }
                });

    }

    /**
     * Maps the taxonomy key to its artifact UUID and throws DOCUMENT_NOT_FOUND when the service
     * knows no such key. Otherwise it loads the artifact with only the "checked" part.
     */
    private ArtifactBase getTaxonomyByUri(final String taxonomyV3Key) {
        final Uuid taxonomyArtifactUuid = getTaxonomyService().getTaxonomyArtifactUuid(taxonomyV3Key);
        if (taxonomyArtifactUuid == null) {
            throw new PlatformRestException(
                    new L10nPlatformRestCompat("invalid.taxonomy.uri").arg(taxonomyV3Key),
                    RestErrorCodes.DOCUMENT_NOT_FOUND);

        }

        // Loads only the "checked" property, which is all the handler reads besides the UUID.
        return getArtifactByParams(TAXONOMY_ARTIFACT, taxonomyArtifactUuid, new ArtifactPartSelector(PROPERTY_NAME_CHECKED));

    }
}
