/*
 * Renders a location feed as an HTML page by running its Atom representation through an XSLT
 * stylesheet bundled on the classpath. Writing first serializes the Atom form into memory,
 * compiles the stylesheet, passes localized labels and the platform context path as parameters,
 * then transforms the buffered Atom into the output. Reading is not supported.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.platform.rest.l10n.L10nPlatformRest;
import com.hp.systinet.platform.rest.resources.LocationFeedResource;
import com.systinet.platform.utils.XmlFactoriesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;

/**
 * Convert atom representation into html
 *
 */
public class LocationFeedHtmlRepresentation<R extends LocationFeedResource> extends Representation<R> {
    
    /**
     * The leading slash makes the lookup start at the classpath root rather than this class's
     * package.
     */
    private static final String XSLT_LOCATION =
           "/com/hp/systinet/platform/rest/xslt/fileSystemInAtomXml2Html.xsl"; 

    /**
     * Prefixed with a slash and handed to the stylesheet as PLATFORM_CONTEXT, so "platform"
     * becomes "/platform".
     */
    private String platformContext;

    public LocationFeedHtmlRepresentation(R resource, String platformContext) {
        setMediaType(MediaType.valueOf("text/html"));
        setResource(resource);
        this.platformContext = platformContext;
    }

    public void from(InputStream inputStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void to(OutputStream outputStream) throws IOException {
        try {
            Representation atomRepresentation = getResource().getRepresentation(MediaType.ATOM);
            // The whole Atom document is buffered in memory because the transformer reads it back
            // as a separate source.
            ByteArrayOutputStream atomOutputStream = new ByteArrayOutputStream();
            atomRepresentation.to(atomOutputStream);

            TransformerFactory tf = XmlFactoriesHelper.newTransformerFactory();
            // The stylesheet is loaded again on every call, and its stream closed once compiled.
            InputStream is = LocationFeedHtmlRepresentation.class.getResourceAsStream(XSLT_LOCATION);
            StreamSource stylesource = new StreamSource(is);
            Transformer transformer;
            try {
                transformer = tf.newTransformer(stylesource);
            } finally {
                is.close();
            }

            // Each label is resolved through L10nPlatformRest on every call and passed under the
            // parameter name the stylesheet expects.
            transformer.setParameter("ROOT_LOCATION_MSG", new L10nPlatformRest("xslt.root.location").getString());
            transformer.setParameter("LOCATION_MSG", new L10nPlatformRest("xslt.location").getString());
            transformer.setParameter("DOWNLOAD_ARCHIVE_MSG", new L10nPlatformRest("xslt.download.archive").getString());
            transformer.setParameter("ADVANCED_VIEW_MSG", new L10nPlatformRest("xslt.advanced.view").getString());
            transformer.setParameter("PARENT_MSG", new L10nPlatformRest("xslt.parent").getString());
            transformer.setParameter("NAME_MSG", new L10nPlatformRest("xslt.name").getString());
            transformer.setParameter("TYPE_MSG", new L10nPlatformRest("xslt.type").getString());
            transformer.setParameter("PLATFORM_CONTEXT", "/" + platformContext);

            StreamSource source = new StreamSource(new ByteArrayInputStream(atomOutputStream.toByteArray()));
            StreamResult result = new StreamResult(outputStream);
            transformer.transform(source, result);

        } catch (TransformerConfigurationException e) {
            // Transformer failures, including stylesheet compile errors, are rethrown unchecked
            // with the cause attached, since this method only declares IOException.
            throw new RuntimeException("TransformerConfigurationException", e);
        } catch (TransformerException e) {
            throw new RuntimeException("TransformerException", e);
        }
    }
}
