/*
 * Document resource holding one relation; accessors delegate to the base class and XML
 * representations must be typed for this resource.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.platform.rest.representations.RelationXmlRepresentation;
import com.hp.systinet.repository.sdm.properties.Relation;

import org.hp.symphony.rest.resource.model.DocumentResource;

public class ArtifactRelationEntryResource extends DocumentResource<Relation> {

	public ArtifactRelationEntryResource() {
	}
	public void setData(Relation data) {
		super.setData(data);
	}

	public Relation getData() {
		return super.getData();
	}
	
	/**
	 * Typing the parameter restricts this to relation XML representations bound to this resource
	 * class.
	 */
	public void addXmlRepresentation(RelationXmlRepresentation<ArtifactRelationEntryResource> xmlRepr) {
		addRepresentation(xmlRepr);
		
	}
}
