// Stand-in for the product's serialization module: builds the hrefs of relation ends in serialized XML.
package com.hp.systinet.platform.serialization;

import com.hp.systinet.repository.sdm.properties.Relation;

public interface SerializationHrefBuilder {

    /** The href of the relation's source artifact (source true) or of its target. */
    String buildArtifactHref(Relation relation, boolean source);
}
