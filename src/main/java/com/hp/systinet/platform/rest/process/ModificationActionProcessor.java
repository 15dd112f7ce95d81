/*
 * Declares the artifact write operations of the REST layer: adding from a request body under a
 * type name, and deleting, purging, updating and undeleting existing artifacts.
 */
package com.hp.systinet.platform.rest.process;

import com.hp.systinet.repository.sdm.ArtifactBase;

import org.hp.symphony.rest.server.RestContext;

public interface ModificationActionProcessor {

    ArtifactBase addArtifact(RestContext request, String sdmName);

    void deleteArtifact(ArtifactBase artifact);

    void purgeArtifact(ArtifactBase artifact);

    ArtifactBase updateArtifact(RestContext request, ArtifactBase artifact);

    ArtifactBase undeleteArtifact(RestContext request, ArtifactBase artifact);
}
