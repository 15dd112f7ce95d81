// Stand-in for the product's serialization module: names of the serialized XML documents.
package com.hp.systinet.platform.serialization;

import javax.xml.namespace.QName;

public final class RestSerializationConstants {

    /** Namespace of the artifact, relation and ACL documents. */
    public static final String NAMESPACE = "urn:platform:rest:xml";

    /** Root element of a serialized artifact or relation. */
    public static final QName QNAME_ELEMENT_ARTIFACT = new QName(NAMESPACE, "artifact");

    private RestSerializationConstants() {
    }
}
