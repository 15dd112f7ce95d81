/*
 * Declares builders of hrefs relative to the REST artifact space for artifacts, relation ends,
 * locations and type feeds, plus UI page hrefs; as a SerializationHrefBuilder, an implementation
 * can be passed to any code that expects that type.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.serialization.SerializationHrefBuilder;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

/**
 * Builds hrefs relative to the REST artifact space, for links inside documents.
 */
public interface HrefBuilder extends SerializationHrefBuilder {

    String buildArtifactHref(ArtifactBase artifact, boolean considerRevision);

    String buildArtifactHref(Relation relation, boolean source);

    String buildArtifactHref(String sdmName, String restNameOrUuid, Integer revision);

    String buildLocationHref(String locationPath, Date timeCut);

    String buildArtifactsFeedHref(String sdmName);

    /**
     * Same signatures as the two methods of UiHrefBuilder.
     */
    String buildUiHref(ArtifactBase artifact, String baseUri, boolean considerRevisionAndTimecut);

    String buildUiHref(Uuid uuid, String baseUri, Integer revision);
}
