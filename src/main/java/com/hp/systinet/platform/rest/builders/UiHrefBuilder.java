package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Builds absolute hrefs of an artifact's page in the UI.
 */
public interface UiHrefBuilder {

    /**
     * Same signature as HrefBuilder.buildUiHref, so one class can serve both interfaces.
     */
    String buildUiHref(ArtifactBase artifact, String baseUri, boolean considerRevisionAndTimecut);

    String buildUiHref(Uuid uuid, String baseUri, Integer revision);
}
