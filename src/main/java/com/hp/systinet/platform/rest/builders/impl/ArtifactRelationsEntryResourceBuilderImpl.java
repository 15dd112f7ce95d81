/*
 * Builds an Atom entry resource for one artifact relation. When the command asks for metadata, a
 * derived EntryMetadataCommand carrying the inlining, feed, revision and datetime settings is
 * passed to the relations metadata builder. The relation's XML representation is then always
 * attached with the command's xml:base, and the relation is set as the entry's data. Both
 * collaborators are injected by setters.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactRelationsEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactRelationsEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.EntryMetadataCommand;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.factory.RelationXmlRepresentationFactory;
import com.hp.systinet.platform.rest.representations.RelationXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactRelationEntryResource;
import com.hp.systinet.repository.sdm.properties.Relation;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

/**
 * Builds Atom entry (resource) from artifact relation.
 *
 */
public class ArtifactRelationsEntryResourceBuilderImpl implements
		ArtifactRelationsEntryResourceBuilder {

	private RelationXmlRepresentationFactory xmlRelFactory;
	private ArtifactRelationsEntryMetadataBuilder entryMetaBuilder;

	public RelationXmlRepresentationFactory getXmlRelFactory() {
		return xmlRelFactory;
	}
	public void setXmlRelFactory(RelationXmlRepresentationFactory xmlRelFactory) {
		this.xmlRelFactory = xmlRelFactory;
	}
	public ArtifactRelationsEntryMetadataBuilder getEntryMetaBuilder() {
		return entryMetaBuilder;
	}
	public void setEntryMetaBuilder(
			ArtifactRelationsEntryMetadataBuilder entryMetaBuilder) {
		this.entryMetaBuilder = entryMetaBuilder;
	}
	public ArtifactRelationEntryResource buildRelationEntryResource(
			Relation relation, EntryResourceCommand buildCmd) {
		// Both null checks run before any resource is created, so a null relation or command fails
		// with IllegalArgumentException.
		Validate.notNull(relation);
		Validate.notNull(buildCmd);

		ArtifactRelationEntryResource relationResource = new ArtifactRelationEntryResource();

		// Unlike the artifact entry builder, metadata here does not decide whether the XML
		// representation is added; it is added in every case.
		if (buildCmd.needsMeta()) {
			EntryMetadataCommand entryMetadataCommand = new EntryMetadataCommand(
					buildCmd.isInlineContent(), buildCmd.getHrefBuilder());
			entryMetadataCommand.setInFeed(buildCmd.isInFeed());
			entryMetadataCommand.setExplicitRevision(buildCmd.isExplicitRevision());
			entryMetadataCommand.setExplicitDatetime(buildCmd.getExplicitDatetime());
			DocumentMetadata entryMetadata = getEntryMetaBuilder()
					.buildRelationMetadata(relation, entryMetadataCommand);
			relationResource.setMeta(entryMetadata);
		}

		RelationXmlRepresentation<ArtifactRelationEntryResource> xmlRep = getXmlRelFactory().newXmlRepresentation(relationResource,
				buildCmd.getHrefBuilder());
		// xml:base is copied as is, so a null base in the command is passed on as null.
		xmlRep.setXmlBase(buildCmd.getXmlBase());
		relationResource.addXmlRepresentation(xmlRep);
		relationResource.setData(relation);
		return relationResource;
	}
}
