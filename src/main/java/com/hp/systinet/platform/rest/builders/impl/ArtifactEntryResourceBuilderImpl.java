/*
 * Turns one repository artifact into an Atom entry resource, and the EntryResourceCommand decides
 * whether the entry carries an XML representation of the artifact, Atom metadata, or both. Without
 * metadata, the XML representation is always attached and carries the xml:base. With metadata, the
 * representation is attached only when content is inlined, and the xml:base instead goes to the
 * metadata builder inside a derived EntryMetadataCommand. The collaborators are injected through
 * setters and must be set before building.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.EntryMetadataCommand;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.factory.ArtifactXmlRepresentationFactory;
import com.hp.systinet.platform.rest.representations.ArtifactXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

/**
 * Builds Atom entry (resource) from artifact entity.
 * 
 */
public class ArtifactEntryResourceBuilderImpl implements ArtifactEntryResourceBuilder {

	private ArtifactEntryMetadataBuilder entryMetaBuilder;
	private ArtifactXmlRepresentationFactory xmlReprFactory;
	private ArtifactFactory artifactFactory;
	
	public void setArtifactFactory(ArtifactFactory artifactFactory) {
		this.artifactFactory = artifactFactory;
	}

	public ArtifactFactory getArtifactFactory() {
		return artifactFactory;
	}	
	public void setEntryMetaBuilder(ArtifactEntryMetadataBuilder entryMetaBuilder) {
		this.entryMetaBuilder = entryMetaBuilder;
	}

	public ArtifactEntryMetadataBuilder getEntryMetaBuilder() {
		return entryMetaBuilder;
	}

	public void setXmlReprFactory(ArtifactXmlRepresentationFactory xmlReprFactory) {
		this.xmlReprFactory = xmlReprFactory;
	}

	public ArtifactXmlRepresentationFactory getXmlReprFactory() {
		return xmlReprFactory;
	}

	public ArtifactEntryResource buildArtifactEntryResource(ArtifactBase artifact, EntryResourceCommand buildCmd) {
		Validate.notNull(artifact);
		Validate.notNull(buildCmd);
		String xmlBase = buildCmd.getXmlBase();
		
		ArtifactEntryResource artifactResource = new ArtifactEntryResource();

		// The condition reduces to !needsMeta() || isInlineContent(). A bare entry (needsMeta
		// false) always gets the XML body, while an Atom entry gets it only when inlined. So
		// needsMeta true with isInlineContent false yields metadata only.
		if((buildCmd.needsMeta() && buildCmd.isInlineContent())||!buildCmd.needsMeta())
		{
			ArtifactXmlRepresentation<ArtifactEntryResource> xmlRepr = getXmlReprFactory()
			.newXmlRepresentation(artifactResource, buildCmd.getHrefBuilder(), buildCmd.getPartsToSerialize());
			artifactResource.addXmlRepresentation(xmlRepr);
			// xml:base goes on the representation only when there is no metadata wrapper;
			// otherwise it travels to the metadata through the command built below, so it is set
			// in one place only.
			if (!buildCmd.needsMeta() && xmlBase != null)
			{
				xmlRepr.setXmlBase(xmlBase);
			}
		}
		if (buildCmd.needsMeta()) {
			EntryMetadataCommand entryMetadataCommand = new EntryMetadataCommand(buildCmd.isInlineContent(), buildCmd.getHrefBuilder()); 
			entryMetadataCommand.setInFeed(buildCmd.isInFeed());
			entryMetadataCommand.setXmlBase(xmlBase);
			entryMetadataCommand.setExplicitRevision(buildCmd.isExplicitRevision());
			entryMetadataCommand.setExplicitDatetime(buildCmd.getExplicitDatetime());
			DocumentMetadata entryMetadata = getEntryMetaBuilder().buildArtifactMetadata(artifact, entryMetadataCommand);
			artifactResource.setMeta(entryMetadata);
		}
		// The artifact is attached as data last, whichever of the two optional parts were built.
		artifactResource.setData(artifact);
		return artifactResource;
	}
}
