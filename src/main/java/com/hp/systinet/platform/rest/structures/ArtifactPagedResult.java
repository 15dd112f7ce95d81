/*
 * Exposes PagedResult's generic elements under artifact-named accessors that delegate straight to
 * getElements and setElements.
 */
package com.hp.systinet.platform.rest.structures;

import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

public class ArtifactPagedResult extends PagedResult<ArtifactBase> {
	
	public List<ArtifactBase> getArtifacts() {
		return getElements();
	}
	
	public void setArtifacts(List<ArtifactBase> artifacts) {
		setElements(artifacts);
	}
}
