/*
 * Document resource holding one artifact; the accessor overrides only delegate to the base class,
 * and XML representations are accepted only when typed for this resource.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.platform.rest.representations.ArtifactXmlRepresentation;
import com.hp.systinet.repository.sdm.ArtifactBase;

import org.hp.symphony.rest.resource.model.DocumentResource;

public class ArtifactEntryResource extends DocumentResource<ArtifactBase> {
	public ArtifactEntryResource() {
	}

	public void setData(ArtifactBase data) {
		super.setData(data);
	}

	public ArtifactBase getData() {
		return super.getData();
	}
	
	public void addXmlRepresentation(ArtifactXmlRepresentation<ArtifactEntryResource> xmlRepr) {
		addRepresentation(xmlRepr);
		
	}
}
