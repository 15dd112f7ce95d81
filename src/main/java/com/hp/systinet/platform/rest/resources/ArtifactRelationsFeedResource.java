/*
 * Collection of relation entry resources; the data accessors only delegate to the base class,
 * typing the children as document resources that wrap relation entry resources.
 */
package com.hp.systinet.platform.rest.resources;

import java.util.List;

import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;

/**
 * Feed of relation entries.
 */
public class ArtifactRelationsFeedResource extends CollectionResource<ArtifactRelationEntryResource> {

	public ArtifactRelationsFeedResource() {
		super();
	}

	public List<DocumentResource<ArtifactRelationEntryResource>> getData() {
		return super.getData();
	}

	public void setData(List<DocumentResource<ArtifactRelationEntryResource>> documentResources) {
		super.setData(documentResources);
	}
}
