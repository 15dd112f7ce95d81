/*
 * Builds a feed resource for a location collection: its metadata comes from the collection entry,
 * and each child entry is wrapped in a LocationEntryResource with traversal off. HTML and zip
 * representations are attached after the base constructor has stored the metadata and children.
 * The package-level metadata mapper is also called by LocationEntryResource for collection
 * entries, which get the location text as their summary instead of a subtitle.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.platform.rest.l10n.L10nPlatformRest;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.representations.LocationFeedHtmlRepresentation;
import com.hp.systinet.platform.rest.representations.LocationFeedZipRepresentation;
import com.hp.systinet.publishing.Retriever;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.sdm.LogicalHierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.CollectionResource;

public class LocationFeedResource extends CollectionResource<LocationEntry> {

	private LocationCollectionEntry collectionEntry;

	public LocationFeedResource(LocationCollectionEntry collectionEntry, Collection<LocationEntry> locationEntries,
			Retriever retriever, boolean inlineDesc, boolean inlineAcl, boolean zipCompat, String platformContext,
			LogicalHierarchy logicalHierarchy) {
		// Children are converted in a static helper because instance state is not available before
		// the super call.
		super(mapDataToMetadata(collectionEntry), convertCollectionDataToListResource(locationEntries, retriever,
				inlineDesc, inlineAcl, zipCompat, logicalHierarchy));
		// HTML representation
		addRepresentation(new LocationFeedHtmlRepresentation<LocationFeedResource>(this, platformContext));
		// Zip representation
		addRepresentation(new LocationFeedZipRepresentation<LocationFeedResource>(this, retriever, inlineDesc, inlineAcl,
				zipCompat));
		// Assigned after the representations are attached, so the getter returns null while they
		// are being constructed.
		this.collectionEntry = collectionEntry;
	}

	public LocationCollectionEntry getCollectionEntry() {
		return collectionEntry;
	}

	private static CollectionMetadata mapDataToMetadata(LocationCollectionEntry directoryEntry) {
		CollectionMetadata directoryMeta = new CollectionMetadata();
		mapDataToMetadata(directoryMeta, directoryEntry);
		directoryMeta.setSubtitle(new TextBean(getLocationSubtitle(directoryEntry.getLocationPath())));
		return directoryMeta;
	}

	static void mapDataToMetadata(DocumentMetadata documentMeta, LocationCollectionEntry directoryEntry) {
		// The cast makes the call resolve to the private ResourceMetadata overload that sets the
		// shared fields; without it the call would resolve back to this method and recurse.
		mapDataToMetadata((ResourceMetadata) documentMeta, directoryEntry);
		documentMeta.setSummary(new TextBean(getLocationSubtitle(directoryEntry.getLocationPath())));
	}

	static private String getLocationSubtitle(LocationPath path) {
		// Example: path "/docs" with no parameters uses the plain subtitle message with "/docs" as
		// its argument.
		if (path.getParametersAsMap().size() == 0) {
			return new L10nPlatformRest("LocationFeedResource.directorySubtitle").arg(path.getPath().toString())
					.getString();
		} else {
			StringBuilder parametersStr = new StringBuilder();
			for (Map.Entry<String, Object> parameter : path.getParametersAsMap().entrySet()) {
				// The datetime_str parameter is left out of the subtitle; the other values are
				// joined with ", " in map iteration order, so values x and y give "x, y".
				if ("datetime_str".equals(parameter.getKey()))
					continue;
				if (parametersStr.length() > 0) {
					parametersStr.append(", ");
				}
				parametersStr.append(parameter.getValue());
			}
			return new L10nPlatformRest("LocationFeedResource.directorySubtitleWithParameters").arg(
					path.getPath().toString()).arg(parametersStr.toString()).getString();
		}
	}

	private static void mapDataToMetadata(ResourceMetadata meta, LocationCollectionEntry directoryEntry) {
		// The id is the fixed feed URN prefix followed by the collection entry id, distinct from
		// the entry URN that LocationEntryResource builds for artifacts.
		meta.setId("urn:hp.com:2009:02:systinet:platform:id:location:feed:" + directoryEntry.getId().toString());
		if (directoryEntry.getLocationPath().getPath().isRoot()) {
			meta.setTitle("/");
		} else {
			meta.setTitle(directoryEntry.getName());
		}
		meta.setOwner(directoryEntry.getOwner());
		meta.setUpdatedOnDate(directoryEntry.getLastModificationDate());
		meta.addCategory(new CategoryBean("urn:hp.com:2009:02:systinet:platform:location:type", "collection",
				Messages.getString("LocationFeedResource.collectionTitle")));
	}

	private static List<LocationEntryResource> convertCollectionDataToListResource(Collection<LocationEntry> entries,
			Retriever retriever, boolean inlineDesc, boolean inlineAcl, boolean zipCompat,
			LogicalHierarchy logicalHierarchy) {
		List<LocationEntryResource> entryResources = new ArrayList<LocationEntryResource>();
		// An empty entry collection gives an empty child list; a null one throws
		// NullPointerException in the loop.
		for (LocationEntry entry : entries) {
			entryResources.add(new LocationEntryResource(entry, retriever, inlineDesc, inlineAcl, zipCompat, false,
					logicalHierarchy));
		}
		return entryResources;
	}

}
