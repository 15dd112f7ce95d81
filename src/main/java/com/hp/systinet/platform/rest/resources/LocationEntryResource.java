/*
 * Wraps a location entry as a document resource, deriving its feed metadata from the entry before
 * the base constructor runs. Collection entries reuse the collection metadata mapping in
 * LocationFeedResource, while artifact entries get title, summary, owner, dates and a category
 * chain built by walking the logical hierarchy upward. Every entry gets a zip representation, and
 * artifact entries also get a data representation reachable through the getter.
 */
package com.hp.systinet.platform.rest.resources;

import com.hp.systinet.platform.rest.PlatformRestConstants;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.representations.ArtifactDataRepresentation;
import com.hp.systinet.platform.rest.representations.LocationEntryZipRepresentation;
import com.hp.systinet.publishing.Retriever;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.MinimalLocationEntry;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.LogicalHierarchy;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class LocationEntryResource extends DocumentResource<LocationEntry> {

	private ArtifactDataRepresentation<LocationEntryResource> dataRepresentation;

	public LocationEntryResource(LocationEntry entry, Retriever retriever, boolean inlineDesc, boolean inlineAcl,
			boolean zipCompat, boolean traverse, LogicalHierarchy logicalHierarchy) {
		// Metadata is built by static methods because nothing on the instance may be used before
		// the super call.
		super(mapDataToMetadata(entry, logicalHierarchy), entry);
		// Data representation (artifacts only)
		if (entry.getEntryType() == MinimalLocationEntry.EntryType.ARTIFACT) {
			dataRepresentation = new ArtifactDataRepresentation<LocationEntryResource>(this);
			addRepresentation(dataRepresentation);
		}
		// Zip representation
		addRepresentation(new LocationEntryZipRepresentation<LocationEntryResource>(this, retriever, inlineDesc, inlineAcl, zipCompat, traverse));
	}

	/**
	 * Returns null for collection entries, since only artifact entries create a data
	 * representation.
	 */
	public ArtifactDataRepresentation<?> getDataRepresentation() {
		return dataRepresentation;
	}

	private static DocumentMetadata mapDataToMetadata(LocationEntry entry, LogicalHierarchy logicalHierarchy) {
		DocumentMetadata documentMeta = new DocumentMetadata();
		// Entry types other than collection and artifact leave the metadata empty.
		if (entry.getEntryType() == MinimalLocationEntry.EntryType.COLLECTION) {
			LocationFeedResource.mapDataToMetadata(documentMeta, (LocationCollectionEntry) entry);
		} else if (entry.getEntryType() == MinimalLocationEntry.EntryType.ARTIFACT) {
			mapDataToMetadata(documentMeta, (LocationArtifactEntry) entry, logicalHierarchy);
		}
		return documentMeta;
	}

	private static void mapDataToMetadata(DocumentMetadata documentMeta, LocationArtifactEntry fileEntry, LogicalHierarchy logicalHierarchy) {
		ArtifactBase artifact = fileEntry.getArtifact();
		documentMeta.setId("urn:hp.com:2009:02:systinet:platform:id:location:entry:" + fileEntry.getId().toString());
		documentMeta.setTitle(fileEntry.getName());
		String description = artifact.getDescription();
		// Example: name "Orders" with description "Order API" gives the summary "Orders - Order
		// API", the name alone gives "Orders", and both null set no summary.
		if (artifact.getName() != null || description != null) {
			documentMeta.setSummary(new TextBean(artifact.getName()
					+ (description != null ? " - " + description : "")));
		}
		documentMeta.setOwner(fileEntry.getOwner());
		documentMeta.setPublishedOnDate(fileEntry.getCreateDate());
		documentMeta.setUpdatedOnDate(fileEntry.getLastModificationDate());
		documentMeta.addCategory(new CategoryBean("urn:hp.com:2009:02:systinet:platform:location:type", "artifact",
				Messages.getString("LocationEntryResource.artifactTitle")));
		LogicalHierarchy.GraphNode logicalHierarchyNode = logicalHierarchy.getMapper().getLogicalHierarchyNode(artifact.getArtifactDescriptor());
		// Walks from the artifact's node up to the root, adding one category per node, child
		// first; each node's primary category is dereferenced without a check, so it must not be
		// null.
		while (logicalHierarchyNode != null) {
			Category category = logicalHierarchyNode.getPrimaryCategory();
			CategoryBean categoryBean = new CategoryBean(category.getTaxonomyURI() + ":logical-hierarchy", category.getVal(), category.getName());
			// parent as ext attribute
			logicalHierarchyNode = logicalHierarchy.getParentNode(logicalHierarchyNode);
			// The root node has no parent, so its category gets no parent attribute; e.g. node A
			// under root B yields A carrying B's value as parent, then B alone.
			Category parentCategory = logicalHierarchyNode != null ? logicalHierarchyNode.getPrimaryCategory() : null;
			if (parentCategory != null) {
				categoryBean.addExtAttribute(PlatformRestConstants.CATEGORY_PARENT_ATTRIBUTE, parentCategory.getVal());
			}
			documentMeta.addCategory(categoryBean);
		}
	}

}
