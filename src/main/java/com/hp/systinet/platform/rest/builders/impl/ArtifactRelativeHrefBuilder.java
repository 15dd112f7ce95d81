package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.builders.UiHrefBuilder;
import com.hp.systinet.platform.rest.resolver.ArtifactRestNameResolver;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

/**
 * Builds relative hrefs. Hrefs built by this class can be only used for relative
 * linking (other hrefs to resources within same resource scope) - like inside of the
 * Atom feed 
 */
public class ArtifactRelativeHrefBuilder implements HrefBuilder {
    
    private ArtifactRestNameResolver restNameResolver;
    
    private boolean considerArtifactCollection;
    
    private UiHrefBuilder uiHrefBuilder;

    public void setRestNameResolver(ArtifactRestNameResolver restNameResolver) {
        this.restNameResolver = restNameResolver;
    }

    public ArtifactRestNameResolver getRestNameResolver() {
        return restNameResolver;
    }

    public void setUiHrefBuilder(UiHrefBuilder uiHrefBuilder) {
        this.uiHrefBuilder = uiHrefBuilder;
    }

    public UiHrefBuilder getUiHrefBuilder() {
        return uiHrefBuilder;
    }

    /**
     * Sets whether the artifact collection (SDM name) is part of the built hrefs.
     */
    public void setConsiderArtifactCollection(boolean considerArtifactCollection) {
        this.considerArtifactCollection = considerArtifactCollection;
    }

    public boolean isConsiderArtifactCollection() {
        return considerArtifactCollection;
    }
    
    /**
     * Creates a relative link from given artifact to the point where artifacts
     * are stored.
     * 
     * @param targetArtifact artifact. Must have SDM name, and ArtifactRestNameResolver
     * should be able to resolve REST name of the artifact
     * @param considerRevision if revision should be considered
     */
    public String buildArtifactHref(ArtifactBase targetArtifact, boolean considerRevision) {
        // Only the SDM name and resolved REST name are used; with considerRevision the current
        // revision is appended as a ";rev=" matrix parameter.
        return buildArtifactHref(targetArtifact.getArtifactDescriptor().getSdmName(), getRestNameResolver().getArtifactRestName(targetArtifact), considerRevision ? targetArtifact.get_revision() : null);
    }

    /**
     * Creates a link to outer resources. The location must start with /.
     */
    public String buildLocationHref(String locationPath, Date timeCut) {
        return buildOutOfArtifactHrefBase(locationPath, timeCut, "location");
    }

    /**
     * Creates relative link to given locationPath in given superPath resource type (e.g. "location").
     */
    private String buildOutOfArtifactHrefBase(String locationPath, Date timeCut, String superPath) {
        // The "./../" climbs out of the artifact space into the sibling resource space, so the
        // href resolves against the same REST root.
        String hrefBase = "./../" + UriUtil.uriEncodePath(superPath);
        String encodedLocation = UriUtil.uriEncodePath(locationPath);

        if (timeCut != null) {
            // The datetime matrix parameter sits on the space segment, before the location path,
            // so the time cut applies to the whole path.
            hrefBase += ";datetime=" + UriUtil.uriEncode(UriUtil.getDateTimeString(timeCut));
        }

        // The check runs on the encoded value, so a location without a leading slash fails here
        // instead of being glued onto the space name.
        if (!encodedLocation.startsWith("/")) {
            throw new IllegalStateException("FIXME: locationPath MUST start with slash '/'");
        }

        hrefBase += encodedLocation;

        // Without the collection segment the base is one level shallower, so one more "./." prefix
        // keeps the relative href pointing at the same place.
        if (!isConsiderArtifactCollection()) {
            hrefBase = "./." + hrefBase;
        }

        return hrefBase;
    }

    public String buildUiHref(final ArtifactBase artifact, String baseUri, boolean considerRevisionAndTimecut) {
        return getUiHrefBuilder().buildUiHref(artifact, baseUri,
            considerRevisionAndTimecut);
    }
    
    public String buildUiHref(Uuid uuid, String baseUri, Integer revision) {
        return getUiHrefBuilder().buildUiHref(uuid, baseUri, revision);
    }
    
    /**
     * Relation hrefs never carry a revision; the source flag picks which end's SDM and REST names
     * are used.
     */
    public String buildArtifactHref(Relation relation, boolean source) {
        String artifactRestName = getRestNameResolver().getRelationArtifactRestName(relation, source);
        String artifactSdmName = source ? relation.getSourceSdmName() : relation.getTargetSdmName();
        return buildArtifactHref(artifactSdmName, artifactRestName, null);
    }
    
    public String buildArtifactHref(String artifactSdmName, String artifactRestNameOrUuid, Integer revision) {
        // For example "service" and "abc" give "service/abc" with the collection and "/abc"
        // without it, plus ";rev=3" when revision is 3.
        String hrefBase = "/"+artifactRestNameOrUuid;
        
        if (isConsiderArtifactCollection()) {
            hrefBase = artifactSdmName + hrefBase;
        }
        
        if (revision != null) {
            hrefBase += ";rev=" + revision;
        }
        
        return hrefBase;
    }
    
    public String buildArtifactsFeedHref(String sdmName) {
        String retVal = sdmName;
        
        // Without the collection segment the feed is reached by climbing one level from the
        // current resource.
        if (!isConsiderArtifactCollection()) {
            retVal = "./../" + retVal;
        }
        
        return retVal;
    }
}
