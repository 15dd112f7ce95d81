/*
 * Document resource whose data is a single comment, adding nothing to the inherited behaviour.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.sc.comments.Comment;

import org.hp.symphony.rest.resource.model.DocumentResource;

public class ArtifactCommentsEntryResource extends DocumentResource<Comment> {

}
