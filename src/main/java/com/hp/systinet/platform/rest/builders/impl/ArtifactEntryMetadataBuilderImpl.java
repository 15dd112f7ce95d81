/*
 * Turns one repository artifact into Atom entry metadata: id, title, summary, update time and
 * owner, then one category per taxonomy value and two links per relationship, then a fixed set of
 * navigation links, and finally the entry content. buildArtifactMetadata runs these steps in order
 * on a fresh DocumentMetadata and a per-call DocumentMetadataContext. While properties are walked,
 * every category bean is recorded in that context next to its source Category. postProcessMeta
 * then asks the TaxonomyService for parent categories in one batch and writes each parent value
 * onto the matching bean. The collaborators are injected through the required setters and must all
 * be set before any build call.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.PlatformRestConstants;
import com.hp.systinet.platform.rest.builders.ArtifactEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.EntryMetadataCommand;
import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.dao.RestArtifactDao;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.SdmUiLabelResolver;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.springframework.beans.factory.annotation.Required;

public class ArtifactEntryMetadataBuilderImpl implements ArtifactEntryMetadataBuilder {

	/**
	 * Link titles are looked up once, when the class loads, and are shared by every build call on
	 * every instance.
	 */
	private static final String LINK_TITLE_ATOM_SELF = Messages
			.getString("ArtifactEntryMetadataBuilderImpl.artifactDetailTitle");

	private static final String LINK_TITLE_XML_ALTERNATE = Messages
			.getString("ArtifactEntryMetadataBuilderImpl.xmlRepresentationTitle");

    private static final String LINK_TITLE_ATOM_LAST_REVISION = Messages
            .getString("ArtifactEntryMetadataBuilderImpl.lastRevisionTitle");

	private static final String LINK_TITLE_ATOM = Messages
			.getString("ArtifactEntryMetadataBuilderImpl.atomRepresentationTitle");

	private static final String LINK_TITLE_ATOM_COMMENTS = Messages
			.getString("ArtifactEntryMetadataBuilderImpl.artifactCommentsTitle");


	/**
	 * Holds two parallel lists for one build call: position i of categories is the source of
	 * position i of catBeans. postProcessMeta depends on this pairing by position, so both lists
	 * must only grow together through addCategory.
	 */
	private class DocumentMetadataContext {
		private List<Category> categories = new LinkedList<Category>();
		private List<CategoryBean> catBeans = new LinkedList<CategoryBean>();
		
		public void addCategory(Category category, CategoryBean catBean) {
			this.categories.add(category);
			this.catBeans.add(catBean);
		}
		
		public List<Category> getCategories() {
			return this.categories;
		}

		public List<CategoryBean> getCatBeans() {
			return this.catBeans;
		}
	}
	
	private PropertyGroupRegistry propertyGroupRegistry;

	private SdmUiLabelResolver uiLabelResolver;

	private RestArtifactDao restArtifactDao;
	
	private RepositoryService repositoryService;
	
	private ArtifactTool artifactTool;
	
	private TaxonomyService taxonomyService;
	
	@Required
	public void setArtifactTool(ArtifactTool artifactTool) {
		this.artifactTool = artifactTool;
	}

	public ArtifactTool getArtifactTool() {
		return artifactTool;
	}

	@Required
	public void setTaxonomyService(TaxonomyService taxonomyService) {
		this.taxonomyService = taxonomyService;
	}
	
	@Required
	public void setRestArtifactDao(RestArtifactDao restArtifactDao) {
		this.restArtifactDao = restArtifactDao;
	}
	
	public RestArtifactDao getRestArtifactDao() {
		return restArtifactDao;
	}

	@Required
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public RepositoryService getRepositoryService() {
		return this.repositoryService;
	}

	@Required
	public void setPropertyGroupRegistry(PropertyGroupRegistry propertyGroupRegistry) {
		this.propertyGroupRegistry = propertyGroupRegistry;
	}
	
	public PropertyGroupRegistry getPropertyGroupRegistry() {
		return this.propertyGroupRegistry;
	}

	@Required
	public void setUiLabelResolver(SdmUiLabelResolver uiLabelResolver) {
		this.uiLabelResolver = uiLabelResolver;
	}

	public SdmUiLabelResolver getUiLabelResolver() {
		return this.uiLabelResolver;
	}

	/**
	 * Fills the Atom core fields. With an explicit revision the title gets the localized revision
	 * prefix and number appended, so that entry is told apart from the current one. The
	 * last-change timestamp is looked up by uuid and revision; when the DAO has none, the update
	 * date is cleared explicitly instead of being left unset.
	 */
	public void generateNativeAtomProperties(ArtifactBase doc, DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		// id
		Uuid uuid = doc.get_uuid();
		docMeta.setId("urn:hp.com:2009:02:systinet:platform:artifact:" + uuid.toString());

		// title
		String name = checkEmptyString(doc.getName(), "[" + Messages.getString("ArtifactEntryMetadataBuilderImpl.noNameGivenTitle")  + uuid + "]");

		Integer revision = doc.get_revision();
		if (cmd.isExplicitRevision()) {
			name += Messages.getString("ArtifactEntryMetadataBuilderImpl.revisionNumberPrefix") + revision;
		}
		docMeta.setTitle(name);

		// summary
		String description = doc.getDescription();
		// An empty description is treated like a missing one, so no empty summary element is
		// produced.
		if ((description != null) && (description.length() > 0)) {
			docMeta.setSummary(new TextBean(description));
		}

		// last change timestamp
		Long artifactLastChangeTimestamp = getRestArtifactDao().getArtifactLastChangeTimestamp(uuid.toString(), revision);
		if (artifactLastChangeTimestamp == null) {
			docMeta.setUpdatedOnDate(null);
		} else {
			docMeta.setUpdated(artifactLastChangeTimestamp);
		}

		//author
		docMeta.setOwner(doc.get_revisionCreator());
	}

	/**
	 * Returns alt only for null or zero-length input; a name made only of spaces is kept as it is.
	 */
	private String checkEmptyString(String name, String alt) {
		if ((name == null) || (name.length() == 0)) {
			return alt;
		}
		return name;
	}

	/**
	 * Go through all the properties of the document.
	 */
	public void traverseArtifact(ArtifactBase doc, DocumentMetadataContext context,
			DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		List<PropertyDescriptor> propertyDescriptors = doc.getArtifactDescriptor().enumerateProperties();
		
		for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
			String propertyName = propertyDescriptor.getSdmName();
			
			if (!doc.isPropertyInitialized(propertyName)) {
				continue;
			}
			
			PropertyValue propertyValue = doc.getProperty(propertyName);
			
			if (propertyValue == null) {
				continue;
			}
			
			if (propertyDescriptor.getPropertyCardinality().isMultiple()) {
				List<SinglePropertyValue> multiProperty = (List<SinglePropertyValue>) propertyValue;
				
				for (SinglePropertyValue value : multiProperty) {
					onPropertyValue(context, docMeta, propertyDescriptor, value, cmd);
				}
			} else { // single cardinality property
				onPropertyValue(context, docMeta, propertyDescriptor, (SinglePropertyValue) propertyValue, cmd);
			}
		}
	}

	/**
	 * Dispatch happens in two separate stages. First the property kind picks category or
	 * relationship handling. Then two name checks run no matter which kind matched, so the
	 * categoryBag and identifierBag properties get their bag contents unpacked here.
	 */
	private void onPropertyValue(DocumentMetadataContext context,
			DocumentMetadata docMeta, PropertyDescriptor propertyDescriptor,
			SinglePropertyValue value, EntryMetadataCommand cmd) {

		switch (propertyDescriptor.getPropertyTypeDescriptor().getPropertyKind()) {
		case CATEGORY:
			onTaxonomicProperty(context, docMeta, propertyDescriptor, (Category) value);
			break;
		case RELATIONSHIP:
			onRelationshipProperty(docMeta, propertyDescriptor, (DocumentRelationship) value, cmd);
			break;
		}

		if ("categoryBag".equals(propertyDescriptor.getSdmName())) {
			onCategoryBag(context, docMeta, (CategoryBag) value, propertyDescriptor);
		}

		if ("identifierBag".equals(propertyDescriptor.getSdmName())) {
			onIdentifierBag(context, docMeta, (IdentifierBag) value, propertyDescriptor);
		}
	}

	/**
	 * Each identifier in the bag is treated as a taxonomic value under the bag's own descriptor,
	 * so its category scheme ends in ":identifierBag".
	 */
	private void onIdentifierBag(DocumentMetadataContext context, DocumentMetadata docMeta, IdentifierBag identifierBag, PropertyDescriptor propertyDescriptor) {
		Set<Category> categories = identifierBag.getCategories();
		if (categories != null) {
			for (Category category : categories) {
				onTaxonomicProperty(context, docMeta, propertyDescriptor, category);
			}
		}
	}


	/**
	 * Direct categories are handled before the categories inside groups. That order fixes the
	 * positions in the context lists and the order of categories in the entry. A null set at
	 * either level is skipped without error.
	 */
	private void onCategoryBag(DocumentMetadataContext context, DocumentMetadata docMeta, CategoryBag categoryBag, PropertyDescriptor propertyDescriptor) {
		Set<Category> categories = categoryBag.getCategories();
		if (categories != null) {
			for (Category category : categories) {
				onTaxonomicProperty(context, docMeta, propertyDescriptor, category);
			}
		}

		Set<CategoryGroup> categoryGroups = categoryBag.getCategoryGroups();
		if (categoryGroups != null) {
			for (CategoryGroup categoryGroup : categoryGroups) {
				Set<Category> groupCategories = categoryGroup.getCategories();
				if (groupCategories != null) {
					for (Category category : groupCategories) {
						onTaxonomicProperty(context, docMeta, propertyDescriptor, category);
					}
				}
			}
		}
	}

	/**
	 * For an incoming relationship the link points at the source end; for an outgoing one it
	 * points at the target. Each relation gives two links with the same href and title: a generic
	 * "related" link and one whose rel names the property. For example, a property named
	 * "provides" gives rel "urn:hp.com:2009:02:systinet:platform:artifact:relation:provides".
	 */
	private void onRelationshipProperty(DocumentMetadata docMeta, PropertyDescriptor propertyDescriptor,
			DocumentRelationship value, EntryMetadataCommand cmd) {
		boolean source = propertyDescriptor.isIncomingRelationship();
		if(!source && value.isTargetDeleted()) {
			return; //outgoing relations to deleted targets are not linked
		}
		
		String propertyName = propertyDescriptor.getSdmName();
		docMeta.addLink(createLinkBeanToRelation(value, propertyName,
				source, "related", cmd.getHrefBuilder()));
		
		docMeta.addLink(createLinkBeanToRelation(value, propertyName,
				source,
				"urn:hp.com:2009:02:systinet:platform:artifact:relation:"
						+ propertyName, cmd.getHrefBuilder()));
	}

	/**
	 * The bean is added to the entry and also stored with its Category, so postProcessMeta can
	 * later attach the parent value to this bean.
	 */
	private void onTaxonomicProperty(DocumentMetadataContext context,
			DocumentMetadata docMeta, PropertyDescriptor propertyDescriptor,
			Category category) {
		CategoryBean catBean = createCategoryBeanForTaxonomicProperty(category, propertyDescriptor);
		docMeta.addCategory(catBean);
		
		//store for later processing
		context.addCategory(category, catBean);
	}

	/**
	 * Adds the navigation links in a fixed order. The self, alternate-XML and UI links follow the
	 * requested revision. The edit and comments links are only added for the current revision,
	 * because a historical revision is read-only. The last-revision, collection, history and ACL
	 * links always point at the current artifact.
	 */
	public void generateExtraLinks(ArtifactBase doc, DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		docMeta.addLink(createLinkBeanToArtifact(doc, "self", "application/atom+xml", cmd.getHrefBuilder(),
				cmd.isExplicitRevision(), LINK_TITLE_ATOM_SELF));

		if (cmd.isInFeed()) {
			docMeta.addLink(createLinkBeanToArtifact(doc, "alternate", "application/atom+xml", cmd
					.getHrefBuilder(), cmd.isExplicitRevision(),
					LINK_TITLE_ATOM));
		}

		if (!cmd.isExplicitRevision()) {
			setLinkBeanToEdit(doc, docMeta, cmd);
			
			docMeta.addLink(createLinkBeanToArtifactComments(doc, "alternate",
					"application/atom+xml", cmd.getHrefBuilder(), false,
					LINK_TITLE_ATOM_COMMENTS));
		}

		docMeta.addLink(createLinkBeanToArtifact(doc, "alternate", "application/xml", 
				cmd.getHrefBuilder(), cmd.isExplicitRevision(),
				LINK_TITLE_XML_ALTERNATE));

		docMeta.addLink(createLinkBeanToArtifact(doc, "urn:hp.com:2009:02:systinet:platform:artifact:last-revision", 
                "application/atom+xml", cmd.getHrefBuilder(), false,
                LINK_TITLE_ATOM_LAST_REVISION));

		
		docMeta.addLink(createLinkBeanToSdmCollection(doc, cmd.getHrefBuilder()));
		
		setLinkBeanToData(doc, docMeta, cmd);

		setLinkBeanToHistory(doc, docMeta, cmd);
		
		setLinkBeanToAcl(doc, docMeta, cmd);
		
		setLinkBeanToUi(doc, docMeta, cmd);
	}


	/**
	 * Order matters here. Properties must be walked before postProcessMeta, which reads the
	 * categories they collect. Content is either marked as inline XML or linked through
	 * getContentBean, never both.
	 */
	public DocumentMetadata buildArtifactMetadata(ArtifactBase doc, EntryMetadataCommand cmd) {
		DocumentMetadata docMeta = new DocumentMetadata();
		DocumentMetadataContext context = new DocumentMetadataContext();
		
		generateNativeAtomProperties(doc, docMeta, cmd);
		generatePropertyLinksAndCategories(doc, context, docMeta, cmd);		
		generateExtraLinks(doc, docMeta, cmd);

		String xmlBase = cmd.getXmlBase();
		// A null xml base leaves the metadata's own default in place.
		if (xmlBase != null) {
			docMeta.setXmlBase(xmlBase);

		}

		if (cmd.isInlineContent()) {
		    docMeta.setContentInlinedOther(MediaType.XML);
		} else {		
		    docMeta.setContentLinked(getContentBean(doc, cmd));
		}
		
		postProcessMeta(docMeta,context);
		
		return docMeta;
	}

	/**
	 * Sends all collected categories to the taxonomy service in one call rather than one call per
	 * category. A null entry in the returned list means that category has no parent, so its bean
	 * gets no parent attribute. With no categories the service is not called at all.
	 */
	private void postProcessMeta(DocumentMetadata docMeta, DocumentMetadataContext context) {
		List<Category> categories = context.getCategories();
		if (categories.isEmpty()) {
			return;
		}

		List<CategoryBean> catBeans = context.getCatBeans();
		List<Category> parentCategories = taxonomyService.getParentCategories(categories);
		Iterator<Category> parentCategoryIterator = parentCategories.iterator();
		Iterator<CategoryBean> categoryBeanIterator = catBeans.iterator();
		// Iteration is driven by the parent list, so a longer parent list than bean list would
		// throw NoSuchElementException from categoryBeanIterator.next().
		while(parentCategoryIterator.hasNext()) {
			Category parentCategory = parentCategoryIterator.next();
			CategoryBean catBean = categoryBeanIterator.next();
			if (parentCategory != null) {
				catBean.addExtAttribute(PlatformRestConstants.CATEGORY_PARENT_ATTRIBUTE, parentCategory.getVal());
			}
		}
	}


	private void generatePropertyLinksAndCategories(ArtifactBase doc, DocumentMetadataContext context,
			DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		// Go through all the properties, find out if it is a category or a
		// relation
		// create a link or a category
		traverseArtifact(doc, context, docMeta, cmd);
	}

	/**
	 * The content source is the artifact href for the requested revision with an alt query
	 * parameter holding the encoded "application/xml" type.
	 */
	protected LinkedContentBean getContentBean(ArtifactBase doc, EntryMetadataCommand cmd) {
		LinkedContentBean contentBean = new LinkedContentBean();

		String type = "application/xml";
		contentBean.setSrc(cmd.getHrefBuilder().buildArtifactHref(doc, cmd.isExplicitRevision())
				+ "?alt=" + UriUtil.uriEncode(type));
		contentBean.setType(type);

		return contentBean;
	}

	/**
	 * ACL and history hrefs are always built from the current artifact href, with "/acl" or
	 * "/history" appended, even when a revision was requested.
	 */
	protected void setLinkBeanToAcl(ArtifactBase doc, DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		LinkBean aclLink = new LinkBean();
		aclLink.setHref(cmd.getHrefBuilder().buildArtifactHref(doc, false) + "/acl");
		aclLink.setRel("urn:hp.com:2009:02:systinet:platform:artifact:acl");
		aclLink.setType("application/xml");
		aclLink.setTitle(Messages
				.getString("ArtifactEntryMetadataBuilderImpl.accessControlListTitle"));

		docMeta.addLink(aclLink);
	}
	
	/**
	 * The edit href is the plain current artifact href, with no alt parameter.
	 */
	protected void setLinkBeanToEdit(ArtifactBase doc,
			DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		LinkBean editLink = new LinkBean();
		editLink.setHref(cmd.getHrefBuilder().buildArtifactHref(doc, false));
		editLink.setRel("edit");
		editLink.setType("application/xml");
		editLink.setTitle(Messages
				.getString("ArtifactEntryMetadataBuilderImpl.editTitle"));

		docMeta.addLink(editLink);
	}

	protected void setLinkBeanToHistory(ArtifactBase doc, DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		LinkBean historyLink = new LinkBean();
		historyLink.setHref(cmd.getHrefBuilder().buildArtifactHref(doc, false) + "/history");
		historyLink.setRel("urn:hp.com:2009:02:systinet:platform:artifact:history");
		historyLink.setType("application/atom+xml;type=feed");
		historyLink.setTitle(Messages.getString("ArtifactEntryMetadataBuilderImpl.historyFeedTitle"));

		docMeta.addLink(historyLink);
	}
	
	/**
	 * Like createLinkBeanToArtifact, but with a localized title for the HTML view and the
	 * text/html type.
	 */
	protected void setLinkBeanToUi(ArtifactBase doc, DocumentMetadata docMeta, EntryMetadataCommand cmd) {
		LinkBean uiLink = new LinkBean();
		
		String mediaType = "text/html";
		uiLink.setHref(cmd.getHrefBuilder().buildArtifactHref(doc, cmd.isExplicitRevision())
				+ "?alt=" + UriUtil.uriEncode(mediaType));
		uiLink.setRel("alternate");
		uiLink.setType(mediaType);
		uiLink.setTitle(Messages.getString("ArtifactEntryMetadataBuilderImpl.uiViewPageTitle"));

		docMeta.addLink(uiLink);
	}
	
	/**
	 * Only artifacts whose descriptor includes the dataAttachmentProperties group get a link, and
	 * only those can be cast to DataAttachmentPropertiesGroup. A content type or location that is
	 * not initialized stays null, so the link may carry no type.
	 */
	protected void setLinkBeanToData(ArtifactBase doc, DocumentMetadata docMeta,
			EntryMetadataCommand cmd) {
		ArtifactDescriptor artifactDescriptor = doc.getArtifactDescriptor();
		if (artifactDescriptor.includesPropertyGroup("dataAttachmentProperties")) {
			DataAttachmentPropertiesGroup attachGroup = (DataAttachmentPropertiesGroup) doc;

			String contentType = null;
			if (doc.isPropertyInitialized("contentType")) {
				contentType = attachGroup.getContentType();
			}

			LinkBean editMediaLink = new LinkBean("edit-media", contentType, null);

			String location = null;			
			if (doc.isPropertyInitialized("location")) {
				location = attachGroup.getLocation();
			}
			String href = null;			
			boolean explicitRevision = cmd.isExplicitRevision();
			// With a stored location the href points at that location at a chosen time. Without
			// one it points at the artifact's own "/data" sub-resource for the requested revision.
			if (location != null) {
				if (explicitRevision) {
					//if requested date is not for current rev - get attachment at last moment before newer rev was created
					Date timeslice = getLocationDatetimeForArtifact(doc, cmd.getExplicitDatetime());
					href = cmd.getHrefBuilder().buildLocationHref(location, timeslice);
				} else {
					if (cmd.getExplicitDatetime() != null) {
						href = cmd.getHrefBuilder().buildLocationHref(location, cmd.getExplicitDatetime());
					} else {
						href = cmd.getHrefBuilder().buildLocationHref(location, null);
					}
				}
				
			} else {
				href = cmd.getHrefBuilder().buildArtifactHref(doc, explicitRevision) + "/data";
			}
			editMediaLink.setHref(href);
			editMediaLink.setTitle(Messages.getString("ArtifactEntryMetadataBuilderImpl.attachedDataTitle"));

			docMeta.addLink(editMediaLink);
		}

	}

	/**
	 * Finds the point in time at which this revision stopped being current. A historical search
	 * looks for the same uuid at revision plus one. For example, if revision 4 was followed by
	 * revision 5 at 10:00:00.000, the bound is 09:59:59.999. A requested time of 09:00 is kept,
	 * while 11:00 is clamped to the bound.
	 */
	public Date getLocationDatetimeForArtifact(ArtifactBase artifact, Date explicitDatetimeGiven) {
		FindCommand findCommand = new FindCommand(artifact.get_artifactSdmName());
		findCommand.setHistorical(true);
		PropertyFilter revPropertyFilter = new PropertyFilter("_revision", artifact.get_revision()+1);
		PropertyFilter uuidPropFilter = new PropertyFilter("_uuid", artifact.get_uuid());
		findCommand.setFilter(uuidPropFilter.combineAnd(revPropertyFilter));
		List<ArtifactBase> arts = getRepositoryService().findArtifacts(findCommand);
		// If no next revision exists, this is the latest revision and the requested time is
		// returned unchanged, which may be null.
		if (arts.size() > 0) {
			long milis = arts.get(0).get_revisionTimestamp().getTime();
			milis -= 1l; //last millisecond before the next revision
			Date lastDatetimeOfRevision = new Date(milis);
			return(explicitDatetimeGiven != null && explicitDatetimeGiven.before(lastDatetimeOfRevision)) ? explicitDatetimeGiven : lastDatetimeOfRevision;
		}
		return explicitDatetimeGiven;
	}


	/**
	 * The feed href is built from the artifact type's SDM name, so the link leads to the
	 * collection of all artifacts of that type.
	 */
	protected LinkBean createLinkBeanToSdmCollection(ArtifactBase doc, HrefBuilder hrefBuilder) {
		LinkBean linkBeanSdm = new LinkBean();
		linkBeanSdm.setHref(hrefBuilder.buildArtifactsFeedHref(doc.getArtifactDescriptor().getSdmName()));
		linkBeanSdm.setRel("urn:hp.com:2009:02:systinet:platform:artifacts:collection");
		linkBeanSdm.setType("application/atom+xml;type=feed");
		linkBeanSdm.setTitle(Messages.getString("ArtifactEntryMetadataBuilderImpl.sdmFeedTitle"));
		return linkBeanSdm;
	}

	/**
	 * The href is the artifact href for the current or the explicit revision, plus an alt
	 * parameter holding the encoded media type. This lets the same resource be asked for as Atom
	 * or as XML.
	 */
	protected LinkBean createLinkBeanToArtifact(ArtifactBase doc,
			String rel, String type, HrefBuilder hrefBuilder,
			boolean explicitRevision, String title) {
		LinkBean linkBeanArtifact = new LinkBean();
		
		linkBeanArtifact.setHref(hrefBuilder.buildArtifactHref(doc, explicitRevision)
				+ "?alt=" + UriUtil.uriEncode(type));
		linkBeanArtifact.setRel(rel);
		linkBeanArtifact.setType(type);
		linkBeanArtifact.setTitle(title);
		
		return linkBeanArtifact;
	}

	/**
	 * The comments href always comes from the current artifact href, with "/comments?alt=" and the
	 * encoded type appended.
	 */
	protected LinkBean createLinkBeanToArtifactComments(ArtifactBase doc,
			String rel, String type, HrefBuilder hrefBuilder,
			boolean explicitRevision, String title) {
		LinkBean linkBeanArtifact = new LinkBean();
		
		linkBeanArtifact.setHref(hrefBuilder.buildArtifactHref(doc, false)
				+ "/comments?alt=" + UriUtil.uriEncode(type));
		linkBeanArtifact.setRel(rel);
		linkBeanArtifact.setType(type);
		linkBeanArtifact.setTitle(title);
		
		return linkBeanArtifact;
	}


	/**
	 * The href builder gets the relation itself and the source flag, which selects the end of the
	 * relation to link to. The title is the UI label of the property, so both links made for one
	 * relation share it.
	 */
	protected LinkBean createLinkBeanToRelation(Relation relation,
			String propertyName, boolean source, String rel, HrefBuilder hrefBuilder) {
		String type = "application/atom+xml;type=entry";
		LinkBean linkBeanRelated = new LinkBean();
		linkBeanRelated.setHref(hrefBuilder.buildArtifactHref(relation, source)
				+ "?alt=" + UriUtil.uriEncode(type));
		linkBeanRelated.setRel(rel);
		linkBeanRelated.setType(type);
		linkBeanRelated.setTitle(getUiLabelResolver().getPropertyLabel(propertyName).getString());
		return linkBeanRelated;
	}

	protected CategoryBean createCategoryBeanForTaxonomicProperty(
			Category taxonomicPropertyValue, PropertyDescriptor propertyDescriptor) {

		// The label is the category's display name and the term is its value. For example,
		// taxonomy URI "uddi:example" on property "categoryBag" gives the scheme
		// "uddi:example:categoryBag".
		CategoryBean retVal = new CategoryBean();
		// scheme is the taxonomy URI qualified by the property name
		retVal.setLabel(taxonomicPropertyValue.getName());
		retVal.setTerm(taxonomicPropertyValue.getVal());
		retVal.setScheme(taxonomicPropertyValue.getTaxonomyURI() + ":" + propertyDescriptor.getSdmName());
		
		return retVal;
	}


}
