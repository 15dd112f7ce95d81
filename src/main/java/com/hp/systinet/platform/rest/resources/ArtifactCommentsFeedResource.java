/*
 * Collection resource of comment entry resources, with no members of its own.
 */
package com.hp.systinet.platform.rest.resources;

import org.hp.symphony.rest.resource.model.CollectionResource;

public class ArtifactCommentsFeedResource extends CollectionResource<ArtifactCommentsEntryResource> {

}
