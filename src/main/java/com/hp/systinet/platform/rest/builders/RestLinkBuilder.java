package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Builds absolute URLs of REST resources; a null secureProtocol means the configured default.
 */
public interface RestLinkBuilder {

    /**
     * secureProtocol is a Boolean, not a boolean, so that null can pick the configured default.
     */
    String buildArtifactEntryHref(ArtifactBase targetArtifact, boolean considerRevision, Boolean secureProtocol,
            boolean authenticatedEndpoint, boolean explicitAtomContentType);

    String buildArtifactFeedHref(String sdmName, Boolean secureProtocol, boolean authenticatedEndpoint,
            boolean explicitAtomContentType);
}
