/*
 * The overrides only delegate to the base class, exposing the children as document resources whose
 * data are artifacts.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;

/**
 * Feed of artifact documents.
 */
public class ArtifactFeedResource extends CollectionResource<ArtifactBase> {
	public ArtifactFeedResource() {
		super();
	}

	public List<DocumentResource<ArtifactBase>> getData() {
		return super.getData();
	}

	public void setData(List<DocumentResource<ArtifactBase>> documentResources) {
		super.setData(documentResources);
	}
}
