/*
 * Converts an artifact resource to and from XML text with an artifact deserializer. Writing
 * serializes the selected parts with an href builder, optionally inserts an xml:base attribute,
 * and saves the inner content pretty-printed. Reading parses the text, keeps non-system properties
 * plus domain id and UUID, and stores the artifact in the resource. The deserializer must be set
 * before either direction; ModificationActionProcessorImpl uses the read side for request bodies.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.serialization.ArtifactXmlDeSerializer;
import com.hp.systinet.platform.serialization.RestSerializationConstants;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ArtifactXmlRepresentation<R extends DocumentResource<ArtifactBase>> extends CharDataRepresentation<R> {

    /**
     * Saves the inner content of the serialized object, pretty-printed.
     */
    private static final XmlOptions SAVE_OPTIONS = new XmlOptions() {
        {
            setSaveInner();
            setSavePrettyPrint();
        }
    };

    // external entities in the input are resolved to empty content
    private static final XmlOptions LOAD_OPTIONS = new XmlOptions() {
        {
            setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
        }
    };

    /**
     * Keeps every property except system ones, then adds back _domainId and _uuid, so the
     * processor can see a requested domain and the target identity while other system values in
     * the body are not read.
     */
    private static final ArtifactPartSelector DESERIALIZATION_PART_SELECTOR =
        ArtifactPartSelector.ALL_PROPERTIES.exclude(ArtifactPartSelector.SYSTEM_PROPERTIES).merge(new ArtifactPartSelector(
            new String[] { "_domainId", "_uuid" }));

    private ArtifactXmlDeSerializer deSerializer;
    private HrefBuilder hrefBuilder;
    private ArtifactPartSelector serializationPartSelector;
    private String xmlBase;

    /**
     * The media type is XML for every instance; the resource constructor chains here first.
     */
    public ArtifactXmlRepresentation() {
        setMediaType(MediaType.XML);
    }

    public ArtifactXmlRepresentation(R resource) {
        this();
        setResource(resource);
    }

    public void setDeSerializer(ArtifactXmlDeSerializer deSerializer) {
        this.deSerializer = deSerializer;
    }

    public ArtifactXmlDeSerializer getDeSerializer() {
        return deSerializer;
    }

    public void setHrefBuilder(HrefBuilder hrefBuilder) {
        this.hrefBuilder = hrefBuilder;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    public String getXmlBase() {
        return xmlBase;
    }

    public void setSerializationPartSelector(ArtifactPartSelector serializePartSelector) {
        this.serializationPartSelector = serializePartSelector;
    }

    public ArtifactPartSelector getSerializationPartSelector() {
        return serializationPartSelector;
    }

    @Override
    public void to(Writer writer) throws IOException {
        ArtifactBase artifact = getResourceOrFail().getData();
        XmlObject serializedArtifact = getDeSerializer().serializeArtifact(artifact, getHrefBuilder(), getSerializationPartSelector());
        // The cursor walks from the document start to the artifact element and then to its first
        // child, so xml:base in the standard XML namespace lands on that child, not on the
        // artifact element itself.
        if (getXmlBase() != null) {
            XmlCursor cursor = serializedArtifact.newCursor();
            cursor.toStartDoc();
            cursor.toChild(RestSerializationConstants.QNAME_ELEMENT_ARTIFACT);
            cursor.toFirstChild();
            cursor.insertAttributeWithValue("base", "http://www.w3.org/XML/1998/namespace", getXmlBase());
            cursor.dispose();
        }
        serializedArtifact.save(writer, SAVE_OPTIONS);
    }

    @Override
    public void from(Reader reader) throws IOException {
        try {
            XmlObject xmlInput = XmlObject.Factory.parse(reader, LOAD_OPTIONS);
            ArtifactBase artifact = getDeSerializer().deserializeArtifact(xmlInput, DESERIALIZATION_PART_SELECTOR);
            getResource().setData(artifact);
        } catch (XmlException ex) {
            // Malformed XML is reported as an internal-server-error REST exception that keeps the
            // parse error as its cause.
            throw new PlatformRestException(new L10nPlatformRestCompat("xml.serialization.error"),
                RestErrorCodes.INTERNAL_SERVER_ERROR, ex);
        }
    }
}
