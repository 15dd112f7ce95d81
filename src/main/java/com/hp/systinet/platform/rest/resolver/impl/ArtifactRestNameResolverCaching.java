/*
 * Resolves between artifact UUIDs and REST names, and maps REST URIs to artifact UUIDs. Name
 * lookups go through ArtifactTool and UUID lookups go through the DAO, with results kept in two
 * weak-keyed maps, each guarded by synchronizing on the map itself. URI resolution bypasses both
 * caches and dispatches on the URI type to the identifier resolver or the location service.
 * Collaborators are injected by setters and must be set before any lookup that uses them runs.
 */
package com.hp.systinet.platform.rest.resolver.impl;

import com.hp.systinet.platform.rest.dao.RestArtifactDao;
import com.hp.systinet.platform.rest.resolver.ArtifactRestNameResolver;
import com.hp.systinet.platform.rest.uri.PlatformRestUriRepresentation;
import com.hp.systinet.repository.IdentifierResolver;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationPathFactory;
import com.hp.systinet.repository.location.LocationService;
import com.hp.systinet.repository.location.MinimalLocationEntry;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Required;

public class ArtifactRestNameResolverCaching implements ArtifactRestNameResolver {

	/**
	 * Caches REST names by artifact UUID; weak keys let the garbage collector drop an entry once
	 * its key is no longer referenced elsewhere, after which the next call repeats the lookup.
	 */
	private Map<Uuid, String> cachedRestNames = new WeakHashMap<Uuid, String>();
	/**
	 * Caches UUIDs under an "sdmName/restName" string key, with the same weak-key behaviour.
	 */
	private Map<String, Uuid> cachedUuids = new WeakHashMap<String, Uuid>();
	private IdentifierResolver identifierResolver;
	private RestArtifactDao restNameResolverDao;
	private ValuesFactory valuesFactory;
	private LocationService locationService;
	private ArtifactTool artifactTool;
	private LocationPathFactory locationPathFactory;
	
	/**
	 * Marked required for the Spring container, as is the location path factory; both are used
	 * only when resolving location URIs.
	 */
	@Required
	public void setLocationService(LocationService locationService) {
		this.locationService = locationService;
	}

	@Required
	public void setLocationPathFactory(LocationPathFactory locationPathFactory) {
		this.locationPathFactory = locationPathFactory;
	}

	public void setValuesFactory(ValuesFactory valuesFactory) {
		this.valuesFactory = valuesFactory;
	}
	
	public void setArtifactTool( ArtifactTool artifactTool) {
		this.artifactTool = artifactTool;
	}
	
	public ArtifactTool getArtifactTool() {
		return this.artifactTool;
	}
	
	public ValuesFactory getValuesFactory() {
		return this.valuesFactory;
	}
	
	public void setRestNameResolverDao(RestArtifactDao restNameResolverDao) {
		this.restNameResolverDao = restNameResolverDao;
	}

	public RestArtifactDao getRestNameResolverDao() {
		return restNameResolverDao;
	}

	
	public void setIdentifierResolver(IdentifierResolver identifierResolver) {
		this.identifierResolver = identifierResolver;
	}

	public IdentifierResolver getIdentifierResolver() {
		return identifierResolver;
	}
	
	public String getArtifactRestName(ArtifactBase artifact) {
		// Check, lookup and insert run under one lock, so a second caller for the same UUID waits
		// and then finds the name already cached.
		synchronized (cachedRestNames) {
			String retVal = cachedRestNames.get(artifact.get_uuid());
			if (retVal == null) {
				retVal = lookupArtifactRestName(artifact);
				cachedRestNames.put(artifact.get_uuid(), retVal);
			}
			return retVal;
		}
	}
	
	private String lookupArtifactRestName(ArtifactBase artifactBase) {
		return getArtifactTool().asRestProperties(artifactBase).get_restName();
	}
	
	public Uuid getArtifactUuid(String sdmName, String restName) {
		synchronized (cachedUuids) {
			// Example: sdmName "businessService" and restName "orders" give the key
			// "businessService/orders".
			String artifactKey = sdmName + "/" + restName;
			Uuid resolvedUuid = cachedUuids.get(artifactKey);
			if (resolvedUuid == null) {
				resolvedUuid = lookupArtifactUuid(restName, sdmName);
				// Only found UUIDs are stored, so a name with no matching artifact is queried from
				// the DAO on every call.
				if (resolvedUuid != null) {
					cachedUuids.put(artifactKey,resolvedUuid);
				}
			}
			return resolvedUuid;
		}
	}

	public Uuid getArtifactUuid(ArtifactDescriptor artifactType, String restName) {
		String sdmName = artifactType.getSdmName();
		return getArtifactUuid(sdmName, restName);
	}

	/**
	 * Takes restName first but passes sdmName first to the DAO; a null from the DAO is returned as
	 * null instead of being converted.
	 */
	private Uuid lookupArtifactUuid(String restName, String sdmName) {
		String uuidStr = getRestNameResolverDao().getArtifactUuid( sdmName, restName);
		return uuidStr == null ? null : getValuesFactory().toUuid(uuidStr);
	}

	public String getRelationArtifactRestName(Relation relation, boolean source) {
		// The source side always yields the source id, with no rest-name lookup.
		if (source) {
			return relation.getSourceId().toString();
		} else {
			String targetArtifactRestName = getArtifactTool().getTargetArtifactRestName(relation);
			// fall back to the target id when no rest name is known
			if (targetArtifactRestName == null) {
				return relation.getTargetId().toString();
			}
			return targetArtifactRestName;
		}
	}
	
	public Uuid getArtifactUuid(PlatformRestUriRepresentation restUri){
		// A null URI throws IllegalArgumentException before the switch is reached.
		Validate.notNull(restUri);
		switch (restUri.getUriType()) {
			case REST_OLD:
				// Old-style paths are prefixed with "/" and resolved by the identifier resolver.
				return identifierResolver.getArtifactUuid("/" + restUri.getPath());
			case REST_NEW_ARTIFACT:
				return null;
			case REST_NEW_LOCATION:
				LocationPath path = locationPathFactory.newLocationPath("/" + restUri.getPath());
				LocationEntry entry = locationService.getLocationEntry(path);
				// Missing entries and non-artifact entries such as collections yield null.
				if (entry != null && entry.getEntryType() == MinimalLocationEntry.EntryType.ARTIFACT){
					return ((LocationArtifactEntry)entry).getArtifact().get_uuid();
				}
				return null;
			default: return null;
		}
		
	}

}
