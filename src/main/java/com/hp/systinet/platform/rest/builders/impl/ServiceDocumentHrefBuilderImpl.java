/*
 * Builds relative hrefs by joining fixed path prefixes: "artifact/" plus the SDM name,
 * "category-document/" plus taxonomy URI and property name joined by ":", and "location" followed
 * by "/" and the path unless the path is null.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ServiceDocumentHrefBuilder;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

public class ServiceDocumentHrefBuilderImpl
    implements ServiceDocumentHrefBuilder {

    public String buildArtifactFeedHref(ArtifactDescriptor artifactCollection) {
        return "artifact/" + artifactCollection.getSdmName();
    }

    public String buildAtomCategoryHref(String taxonomyUri, String propertyName) {
        return "category-document/" + taxonomyUri + ":" + propertyName;
    }

    public String buildLocationHref(String locationPath) {
        String hrefBase = "location";
        if (locationPath != null) {
            hrefBase = hrefBase + "/" + locationPath;
        }
        return hrefBase;

    }

}
