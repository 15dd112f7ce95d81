/*
 * Builds Atom entry metadata describing one relation between two artifacts. buildRelationMetadata
 * creates the DocumentMetadata and fills id, title, summary, update date and links through
 * generateNativeAtomProperties and generateLinks. It then adds xml:base and marks the content as
 * inlined XML. Text is localized through Messages, and labels for the relation and the artifact
 * type come from the injected SdmUiLabelResolver, which must be set first. The relation's
 * direction decides which end counts as the other artifact and which link is alternate.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactRelationsEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.EntryMetadataCommand;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.sdm.SdmUiLabelResolver;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

/**
 * Generates atom entry metadata for artifact relations.
 *
 */
public class ArtifactRelationsEntryMetadataBuilderImpl implements
		ArtifactRelationsEntryMetadataBuilder {

	private SdmUiLabelResolver labelResolver;

	public void setLabelResolver(SdmUiLabelResolver labelResolver) {
		this.labelResolver = labelResolver;
	}

	/**
	 * Keeps two parallel lists, adding a Category and its CategoryBean together so that items at
	 * the same index belong to each other.
	 */
	private class DocumentMetadataContext {
		private List<Category> categories = new LinkedList<Category>();
		private List<CategoryBean> catBeans = new LinkedList<CategoryBean>();

		public void addCategory(Category category, CategoryBean catBean) {
			categories.add(category);
			catBeans.add(catBean);
		}

		public List<Category> getCategories() {
			return categories;
		}

		public List<CategoryBean> getCatBeans() {
			return catBeans;
		}
	}

	public void generateNativeAtomProperties(Relation relation,
			DocumentMetadata metadata, EntryMetadataCommand cmd) {
		// The relation must be resolved before its ends can be read; otherwise Validate throws
		// IllegalArgumentException.
		Validate.isTrue(relation.isResolved());
		// The id joins source id, relation name and target id with colons, so source S, name N and
		// target T give S:N:T.
		metadata.setId(relation.getSourceId()+":"+relation.getName()+":"+relation.getTargetId());
		boolean outgoing=relation.isOutgoing();
        String relationLabel=labelResolver.getPropertyLabel(relation.getName()).getString();
		// generate summary and title
		final String sdmName;
		// name of the artifact on the other end of the relation
		final String artName;
		final String fromName;
		final String toName;

		// For an outgoing relation the target is the other end, and its name is shown only if the
		// target exists and is readable; otherwise its id string is used. For an incoming relation
		// the source is the other end, again falling back to its id when it is unreadable.
		if (outgoing) {
			sdmName=relation.getTargetSdmName();
			String uuid=relation.getTargetId().toString();
			toName=artName=!relation.isTargetMissing() && relation.hasTargetReadPermission()?relation.getTargetArtifact().getName():uuid;
			fromName=relation.getSourceArtifact().getName();
		}else {
			sdmName=relation.getSourceSdmName();
			String uuid=relation.getSourceId().toString();
			fromName=artName=relation.hasSourceReadPermission()?relation.getSourceArtifact().getName():uuid;
			toName=relation.getTargetArtifact().getName();
		}
		// The summary reads as localized relation, the label, from, fromName, to, toName. A
		// localized target-missing note is appended when the target is missing.
		TextBean summary=new TextBean(Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.relation")+" '"+relationLabel+"' "+Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.from")+" '"+fromName+"' "+Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.to")+" '"+toName+"'"+(relation.isTargetMissing()?" ("+Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.targetmissing")+") ":""));
		// The title is the label, the other artifact's name and, in parentheses, its type label.
		// When the type name is null, a localized missing text is used instead.
		final String title = relationLabel+" '"+artName+"' ("+(sdmName!=null?labelResolver.getArtifactLabel(sdmName):Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.missing"))+")";
		metadata.setTitle(title);
		metadata.setUpdatedOnDate(cmd.getExplicitDatetime());
		metadata.setSummary(summary);

		// generate links
		final Set<LinkBean> links = generateLinks(relation, cmd);
		metadata.setLinksAsSet(links);

	}

	/**
	 * Always links the source entry, and links the target entry only when the target exists, each
	 * as an Atom entry URL with an encoded alt parameter. The far end is alternate and the near
	 * end related: outgoing makes the target alternate, incoming makes the source alternate.
	 */
	private Set<LinkBean> generateLinks(Relation relation, EntryMetadataCommand cmd) {
		Set<LinkBean> links = new HashSet<LinkBean>();

		String artifactHref = cmd.getHrefBuilder().buildArtifactHref(relation.getSourceSdmName(), relation.getSourceId().toString(), null)+"?alt="+UriUtil.uriEncode("application/atom+xml;type=entry");
		final boolean outgoing=relation.isOutgoing();

		final LinkBean linkBeanSource = new LinkBean(outgoing?"related":"alternate", "application/atom+xml;type=entry", //$NON-NLS-1$ //$NON-NLS-2$
				artifactHref);
		linkBeanSource.setTitle(Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.source"));

		artifactHref = cmd.getHrefBuilder().buildArtifactHref(relation.getTargetSdmName(), relation.getTargetId().toString(), null)+"?alt="+UriUtil.uriEncode("application/atom+xml;type=entry");
		links.add(linkBeanSource);

		if (!relation.isTargetMissing()){
			final LinkBean linkBeanTarget = new LinkBean(outgoing?"alternate":"related", "application/atom+xml;type=entry", //$NON-NLS-1$ //$NON-NLS-2$
					artifactHref);
			linkBeanTarget.setTitle(Messages.getString("ArtifactRelationsEntryMetadataBuilderImpl.target"));
			links.add(linkBeanTarget);
		}

		return links;
	}

	public DocumentMetadata buildRelationMetadata(Relation relation,
			EntryMetadataCommand cmd) {
		DocumentMetadata docMeta = new DocumentMetadata();
		generateNativeAtomProperties(relation, docMeta, cmd);

		String xmlBase = cmd.getXmlBase();
		if (xmlBase != null) {
			docMeta.setXmlBase(xmlBase);
		}
		docMeta.setContentInlinedOther(MediaType.XML);
		return docMeta;
	}

}
