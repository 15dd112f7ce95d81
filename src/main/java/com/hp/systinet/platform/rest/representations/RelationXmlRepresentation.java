/*
 * Writes a relation as XML text using a relation deserializer and an href builder, optionally
 * adding an xml:base attribute, and saves the inner content pretty-printed. The deserializer must
 * be set before writing. Reading is not supported and throws.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.serialization.RelationDeSerializer;
import com.hp.systinet.platform.serialization.RestSerializationConstants;
import com.hp.systinet.repository.sdm.properties.Relation;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class RelationXmlRepresentation<R extends DocumentResource<Relation>> extends CharDataRepresentation<R> {

    /**
     * Same save settings as the artifact XML form: inner content only, pretty-printed.
     */
    static private final XmlOptions SAVE_OPTIONS = new XmlOptions() {
        {
            setSaveInner();
            setSavePrettyPrint();
        }
    };

    private RelationDeSerializer relationDeSerializer;

    private String xmlBase;

    private HrefBuilder hrefBuilder;


    public void setRelationDeSerializer(RelationDeSerializer relationDeSerializer) {
        this.relationDeSerializer = relationDeSerializer;
    }

    public RelationDeSerializer getRelationDeSerializer() {
        return relationDeSerializer;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    public String getXmlBase() {
        return xmlBase;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public void setHrefBuilder(HrefBuilder hrefBuilder) {
        this.hrefBuilder = hrefBuilder;
    }

    public RelationXmlRepresentation() {
        setMediaType(MediaType.XML);
    }

    public RelationXmlRepresentation(R resource) {
        this();
        setResource(resource);
    }

    public void to(Writer writer) throws IOException {
        Relation relation = getResourceOrFail().getData();
        // The href builder is passed through as is, including null when it was never set.
        XmlObject serializedArtifact = getRelationDeSerializer().serializeRelation(relation, getHrefBuilder());

        // The cursor goes from the document start to the element named by QNAME_ELEMENT_ARTIFACT
        // and then to its first child, which receives xml:base in the standard XML namespace.
        if (getXmlBase() != null) {
            XmlCursor cursor = serializedArtifact.newCursor();
            cursor.toStartDoc();
            cursor.toChild(RestSerializationConstants.QNAME_ELEMENT_ARTIFACT);
            cursor.toFirstChild();
            cursor.insertAttributeWithValue("base", "http://www.w3.org/XML/1998/namespace", getXmlBase());
            // The cursor is released before the object is saved.
            cursor.dispose();
        }

        serializedArtifact.save(writer, SAVE_OPTIONS);
    }

    public void from(Reader reader) throws IOException {
        throw new UnsupportedOperationException("Not supported");
    }
}
