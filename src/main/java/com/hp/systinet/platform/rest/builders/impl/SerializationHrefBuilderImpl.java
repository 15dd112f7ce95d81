/*
 * Gives serialization code artifact hrefs for either end of a relation by forwarding each call
 * unchanged to an injected HrefBuilder, which must be set before buildArtifactHref runs.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.serialization.SerializationHrefBuilder;
import com.hp.systinet.repository.sdm.properties.Relation;

public class SerializationHrefBuilderImpl implements SerializationHrefBuilder {
    private HrefBuilder hrefBuilder;

    public void setHrefBuilder(HrefBuilder hrefBuilder) {
        this.hrefBuilder = hrefBuilder;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public String buildArtifactHref(Relation relation, boolean source) {
        return getHrefBuilder().buildArtifactHref(relation, source);
    }
}
