/*
 * Untyped collection resource with only a no-argument constructor and no behaviour of its own.
 */
package com.hp.systinet.platform.rest.resources;

import org.hp.symphony.rest.resource.model.CollectionResource;

public class SystemFeedResource extends CollectionResource<Object> {
	public SystemFeedResource() {
		super();
	}
	
}
