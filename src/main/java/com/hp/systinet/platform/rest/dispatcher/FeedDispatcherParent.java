/*
 * Builds repository find commands from the query parameters of a REST collection request, runs
 * them page by page, and turns the results into Atom feed responses for a collection, an
 * artifact's history or its relations. findArtifactsByParams drives the search. It resolves the
 * artifact type, chooses which artifact parts to load, adds a domain filter, paging and ordering,
 * then filters from p.xxx, category, author and id parameters, and fetches one extra row to detect
 * a next page. The response builders fill a FeedMetadataCommand with xml:base, paging links, self
 * links and type links before delegating to the response builder. Behaviour is driven by
 * setter-injected collaborators and flags: page size limits, strictness on invalid properties,
 * implicit wildcards and collection ETags.
 */
package com.hp.systinet.platform.rest.dispatcher;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.builders.FeedMetadataCommand;
import com.hp.systinet.platform.rest.builders.RestLinkBuilder;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.parsing.PrimitiveValuesParser;
import com.hp.systinet.platform.rest.parsing.StringLexer;
import com.hp.systinet.platform.rest.shared.RepoApiCommandFactory;
import com.hp.systinet.platform.rest.structures.ArtifactPagedResult;
import com.hp.systinet.platform.rest.structures.PagedResult;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ByPropertyArtifactOrderer;
import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

/**
 * Handle common methods when searching for, modifying and viewing artifacts
 * collection
 */
public class FeedDispatcherParent extends DispatcherParent {

	/**
	 * Query parameter holding a comma-separated list of property names to sort by; a name ending
	 * in "-" sorts descending.
	 */
	private static final String PARAM_NAME_ORDER_BY = "order-by";
	private static final String SEPARATOR_PROPERTIES_ORDER_BY = ",";
	/**
	 * Newest revision first. It is used when no order-by is given and is appended as the final
	 * tie-breaker by parseOrderByClause, unless the client already ordered by _revisionTimestamp.
	 */
	private static final ByPropertyArtifactOrderer DEFAULT_ARTIFACT_ORDERER = new ByPropertyArtifactOrderer(
			"_revisionTimestamp", ArtifactOrderer.OrderDirection.DESCENDING);
	/**
	 * Upper bound on page size. getPagination uses it whenever the requested size exceeds it or is
	 * -1.
	 */
	private int pageSizeHardLimit = 500;
	/**
	 * Passed to RestContext.getPagingPageSize as the fallback when the request names no page size.
	 */
	private int defaultPageSize = 50;
	/**
	 * Cached selector for the dataAttachmentProperties group; it stays null until the first call
	 * to getDataAttachmentPropertiesSelector.
	 */
	private ArtifactPartSelector dataAttachmentPropertiesSelector = null;
	private PropertyGroupRegistry propertyGroupRegistry;
	/**
	 * Converts raw parameter strings into typed values for both primitive-wrapper and sub-property
	 * filters.
	 */
	private PrimitiveValuesParser primitiveValuesParser;
	private RestLinkBuilder restLinkBuilder;
	/**
	 * Tokenizes string filter values. It is called with "%" as both prefix and suffix when the
	 * matching implicit-wildcard flag is on, otherwise with null.
	 */
	private StringLexer lexer;
	/**
	 * When true, an unknown property in a p.xxx parameter or a category scheme throws
	 * CLIENT_ERROR. When false, the request yields an empty feed instead.
	 */
	private boolean failOnInvalidProperty = false;
	/**
	 * Governs category schemes whose property is not of CATEGORY kind or whose taxonomy URI
	 * differs: throw when true, empty feed when false.
	 */
	private boolean failOnIncompatibleProperty = false;
	/**
	 * Unlike the other strictness flags this one defaults to true, so an unknown sub-property path
	 * throws unless it is switched off, in which case the feed is empty.
	 */
	private boolean failOnInvalidSubProperty = true;
	/**
	 * When true, string values for primitive-wrapper properties are wrapped in "%" on both sides,
	 * so the ILIKE filter matches substrings.
	 */
	private boolean implicitStringWildcardProperty = false;
	/**
	 * Same as implicitStringWildcardProperty, but for string sub-property values, which include
	 * category terms.
	 */
	private boolean implicitStringWildcardSubProperty = false;
	/**
	 * Enables the collection ETag header on SDM feeds and the conditional checks in
	 * isRequestConditionMet and buildFeedResponse.
	 */
	private boolean collectionETagsOn = false;	
	
	/**
	 * Used only when a domainId is given, to expand it into all of its descendant domains for the
	 * _domainId filter.
	 */
	DomainService domainService;

	public void setCollectionETagsOn(boolean collectionETags) {
		this.collectionETagsOn = collectionETags;
	}

	public boolean isCollectionETagsOn() {
		return collectionETagsOn;
	}

	public void setRestLinkBuilder(RestLinkBuilder restLinkBuilder) {
		this.restLinkBuilder = restLinkBuilder;
	}

	public RestLinkBuilder getRestLinkBuilder() {
		return restLinkBuilder;
	}

	public void setDomainService(DomainService domainService) {
		this.domainService = domainService;
	}

	public void setPropertyGroupRegistry(PropertyGroupRegistry propertyGroupRegistry) {
		this.propertyGroupRegistry = propertyGroupRegistry;
	}

	public void setPageSizeHardLimit(int pageSizeHardLimit) {
		this.pageSizeHardLimit = pageSizeHardLimit;
	}

	public void setFailOnIncompatibleProperty(boolean failOnIncompatibleProperty) {
		this.failOnIncompatibleProperty = failOnIncompatibleProperty;
	}

	public void setFailOnInvalidProperty(boolean failOnInvalidProperty) {
		this.failOnInvalidProperty = failOnInvalidProperty;
	}

	public void setFailOnInvalidSubProperty(boolean failOnInvalidSubProperty) {
		this.failOnInvalidSubProperty = failOnInvalidSubProperty;
	}

	public void setLexer(StringLexer lexer) {
		this.lexer = lexer;
	}

	public void setImplicitStringWildcardProperty(boolean implicitStringWildcardProperty) {
		this.implicitStringWildcardProperty = implicitStringWildcardProperty;
	}

	public void setImplicitStringWildcardSubProperty(boolean implicitStringWildcardSubProperty) {
		this.implicitStringWildcardSubProperty = implicitStringWildcardSubProperty;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public int getPageSizeHardLimit() {
		return pageSizeHardLimit;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	public PropertyGroupRegistry getPropertyGroupRegistry() {
		return propertyGroupRegistry;
	}

	public void setPrimitiveValuesParser(PrimitiveValuesParser primitiveValuesParser) {
		this.primitiveValuesParser = primitiveValuesParser;
	}

	public PrimitiveValuesParser getPrimitiveValuesParser() {
		return primitiveValuesParser;
	}

	/**
	 * Repository properties artifact part selector (the group "dataAttachmentProperties")
	 */
	public synchronized ArtifactPartSelector getDataAttachmentPropertiesSelector() {
		// The selector is built once, from the property group registry, on first use. The registry
		// must therefore be set before any feed that touches data attachments is served. The
		// synchronized modifier keeps the lazy creation to a single instance.
		if (dataAttachmentPropertiesSelector == null) {
			dataAttachmentPropertiesSelector = new ArtifactPartSelector(getPropertyGroupRegistry()
					.getPropertyGroupDescriptor(
							"dataAttachmentProperties"));
		}
		return dataAttachmentPropertiesSelector;
	}
	

	/**
	 * Selects every category property of the type plus categoryBag and identifierBag. For example,
	 * a type with two category properties yields a selector over four properties. Non-inline feeds
	 * need this so category information can still be rendered.
	 */
	protected ArtifactPartSelector getTaxonomicPropertiesCBagIBagArtifactPartSelector(
			ArtifactDescriptor artifactDescriptor) {
		List<PropertyDescriptor> categoryPropertyDescriptors = new LinkedList<PropertyDescriptor>(artifactDescriptor.enumerateCategories());
		categoryPropertyDescriptors.add(artifactDescriptor.getPropertyDescriptor("categoryBag"));
		categoryPropertyDescriptors.add(artifactDescriptor.getPropertyDescriptor("identifierBag"));
		return new ArtifactPartSelector(categoryPropertyDescriptors.toArray(new PropertyDescriptor[categoryPropertyDescriptors.size()]));
	}
		
	/**
	 * Constructor initializing the base path.
	 * @param pathParameterName name of path parameter with sdmName. E.g. such pahParameterName "sdmName" and uriPattern "/:sdmName/" leads to sdmName being available under such name.
	 */
	protected FeedDispatcherParent(String pathParameterName) {
		// The name is handed to DispatcherParent, which uses it to read the sdmName path
		// parameter.
		super(pathParameterName);
	}

	/**
	 * Low level find command formation method
	 * @param httpRequest the original HTTP request, used for the names of "p.xxx=yyy&p.zzzz.aaa=www" parameters
	 */
	private Pair<Boolean, FindCommand> getFindCommandForRequestInternal(RestContext request, HttpServletRequest httpRequest, String sdmName, String uuidOrName,
			String datetime, String domainId, boolean showDeletedByDefault) {
		// The request and sdmName are mandatory; Validate throws IllegalArgumentException on null.
		// httpRequest is used later for parameter names, uuidOrName may be null for a plain
		// collection search, and datetime and domainId are optional.
		Validate.notNull(request);
		Validate.notNull(sdmName);

		ArtifactDescriptor artifactDescriptor = getArtifactRegistry().getArtifactDescriptor(sdmName);
		// An sdmName the registry does not know is reported as COLLECTION_NOT_FOUND before any
		// command is built.
		if (artifactDescriptor == null) {
			throw new PlatformRestException(new L10nPlatformRestCompat(
					"collection.not.found").arg(sdmName),
					RestErrorCodes.COLLECTION_NOT_FOUND);
		}
		
		boolean inlineContent = isInlineContent(request);

		ArtifactPartSelector artifactPartSelector = null;
		// Inline content honours the request's include/exclude choice. Otherwise only the minimal
		// parts are loaded, plus the taxonomic properties and bags.
		if (inlineContent) {
			artifactPartSelector = getIncludeExcludeArtifactPartSelector(
					request, artifactDescriptor, true);
		} else {
			artifactPartSelector = RepoApiCommandFactory.MINIMAL_ARTIFACT_PART_SELECTOR.merge(getTaxonomicPropertiesCBagIBagArtifactPartSelector(artifactDescriptor));
		}

		// Types carrying data attachment properties always load them here.
		// postProcessArtifactsInFeed then only has to fill them in for artifacts whose own type
		// differs from the searched one.
		if (artifactDescriptor.includesPropertyGroup("dataAttachmentProperties")) {
			artifactPartSelector = artifactPartSelector
					.merge(getDataAttachmentPropertiesSelector());
		}

		FindCommand findCommand = getRepoApiCommandFactory()
				.getFindCommandForArtifact(sdmName, uuidOrName,
						artifactPartSelector);

		// The datetime string is parsed by the inherited parseDateTime and set as the command's
		// slice time; a null datetime leaves the slice time unset.
		if (datetime != null)
			findCommand.setSliceTime(parseDateTime(datetime));

		// The domain filter ORs _domainId equality over the domain and every descendant. For
		// example, domain A with descendants B and C gives _domainId=A OR B OR C. This filter is
		// stored on the command first, and handlePropertyFilters later ANDs its own filter with
		// it.
		if (domainId != null) {			
			List<Domain> subDomains = domainService.getChildDomainsDeep(domainId);
			ArtifactFilter rootFilter = new PropertyFilter("_domainId", domainId,PropertyFilter.Operator.EQ);
			for (Domain oneDomain: subDomains) {
				ArtifactFilter propertyFilter = new PropertyFilter("_domainId", oneDomain.getDomainId(),PropertyFilter.Operator.EQ);
				rootFilter = rootFilter.combineOr(propertyFilter);
			}		
			findCommand.setFilter(rootFilter);			
		}

		// Paging and ordering must be set before filters are handled, and handlePropertyFilters
		// must run after the domain filter is set, because it merges into whatever filter the
		// command already holds.
		handlePagingAndOrdering(artifactDescriptor, request, findCommand);
		boolean propsOk = handlePropertyFilters(artifactDescriptor, request,
				httpRequest, findCommand, showDeletedByDefault);

		// A false flag means some parameter was invalid in a non-throwing way. The command is
		// still returned so the caller can build an empty feed with the requested paging.
		return new Pair<Boolean, FindCommand>(propsOk ? Boolean.TRUE : Boolean.FALSE, findCommand);
	}

	/**
	 * Modifies passed commands pagination and ordering
	 * 
	 * @param artifactDescriptor
	 * @param request
	 * @param findCommand
	 */
	private void handlePagingAndOrdering(
			ArtifactDescriptor artifactDescriptor, RestContext request,
			FindCommand findCommand) {

		// handle paging
		Pagination paging = getPagination(request);

		// Paging is stored on the command. findArtifactsByParams later temporarily raises its
		// count by one.
		findCommand.setPaging(paging);

		// handle ordering
		String orderByClause = request.getParameter(PARAM_NAME_ORDER_BY);
		// A null order-by parameter selects DEFAULT_ARTIFACT_ORDERER.
		ArtifactOrderer orderer = getArtifactOrderer(artifactDescriptor,
				orderByClause);

		findCommand.setOrder(orderer);
	}

	protected Pagination getPagination(RestContext request) {
		// handle paging
		int specPagingMaxResults = request.getPagingPageSize(getDefaultPageSize());

		int pageSizeHardLimit = getPageSizeHardLimit();
		
		// With the default of 50 and a hard limit of 500: page-size=100 gives 100, page-size=1000
		// gives 500, and a value of -1 gives 500.
		int pagingMaxResults = (specPagingMaxResults != -1 && specPagingMaxResults <= pageSizeHardLimit) ? specPagingMaxResults
						: pageSizeHardLimit;

		// how the user specified it - counted from 1
		int pagingStartIndex = request.getPagingStartIndex(1);

		// start-index is 1-based. Zero or negative values are rejected, and valid ones are
		// converted to the 0-based offset Pagination expects. For example, start-index=51 becomes
		// first=50.
		if (pagingStartIndex < 1) {
			throw new PlatformRestException(new L10nPlatformRestCompat(
            "startindex.not.in.range")
			.arg(pagingStartIndex),
			RestErrorCodes.INVALID_PAGING_PARAMETER);
		} else {
			// API counts from 0
			pagingStartIndex--;
		}

		return new Pagination(pagingStartIndex,
				pagingMaxResults);
	}

	private ArtifactOrderer getArtifactOrderer(
			ArtifactDescriptor artifactDescriptor, String orderByClause) {
		ArtifactOrderer orderer = null;

		// Only the presence of the parameter matters here; an empty value still goes to
		// parseOrderByClause.
		if (orderByClause != null) {
			orderer = parseOrderByClause(artifactDescriptor, orderByClause);
		} else {
			orderer = DEFAULT_ARTIFACT_ORDERER;
		}
		return orderer;
	}

	private ArtifactOrderer parseOrderByClause(
			ArtifactDescriptor artifactDescriptor, String orderByClause) {

		// StringTokenizer skips empty tokens, so "name,,owner" yields two properties. An empty
		// clause yields none, and the result is just the default orderer.
		StringTokenizer tokenizer = new StringTokenizer(orderByClause,
				SEPARATOR_PROPERTIES_ORDER_BY);
		ArtifactOrderer orderer = null;
		boolean revisionTimestampOrderByClause = false;

		while (tokenizer.hasMoreTokens()) {

			String token = tokenizer.nextToken();

			// decrease direction parsing
			ArtifactOrderer.OrderDirection order;
			String propertyName;

			// "name-,_owner" yields name descending, then _owner ascending, then the appended
			// _revisionTimestamp descending.
			if (token.endsWith("-")) {
				order = ArtifactOrderer.OrderDirection.DESCENDING;
				propertyName = token.substring(0, token.length() - 1);
			} else {
				order = ArtifactOrderer.OrderDirection.ASCENDING;
				propertyName = token;
			}

			// Every sort property must be defined on the artifact type; an unknown one aborts the
			// request with an exception.
			if (!artifactDescriptor.isPropertyDefined(propertyName)) {
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"orderby.property.not.meaningful").arg(
						artifactDescriptor.getSdmName()).arg(propertyName),
						RestErrorCodes.COLLECTION_NOT_FOUND);
			}

			// Remembering an explicit _revisionTimestamp avoids appending a second, possibly
			// contradicting, ordering on the same property.
			if ("_revisionTimestamp".equals(propertyName)) {
				revisionTimestampOrderByClause = true;
			}

			ArtifactOrderer subOrderer = new ByPropertyArtifactOrderer(
					propertyName, order);

			// Orderers are combined in token order through appendOrderer, so earlier tokens come
			// first in the resulting orderer.
			orderer = appendOrderer(orderer, subOrderer);

		}

		// The default orderer is appended last as a tie-breaker, which keeps the order of equal
		// keys stable between pages.
		if (!revisionTimestampOrderByClause) {
			orderer = appendOrderer(orderer, DEFAULT_ARTIFACT_ORDERER);
		}

		return orderer;

	}

	private ArtifactOrderer appendOrderer(ArtifactOrderer baseOrderer,
			ArtifactOrderer toAppendOrderer) {
		// A null base means this is the first orderer, so it is returned as is instead of being
		// unioned.
		if (baseOrderer == null) {
			baseOrderer = toAppendOrderer;
		} else {
			baseOrderer = baseOrderer.union(toAppendOrderer);
		}
		return baseOrderer;
	}

	/**
	 * @param request
	 * @param httpRequest
	 * @param sdmName
	 * @param datetime
	 * @return decision whether FindCommand shall be constructed or not + the FindCommand
	 */
	private Pair<Boolean, FindCommand> getFindCommandForRequest(
			RestContext request, HttpServletRequest httpRequest,
			String sdmName, String uuidOrName, String datetime, String domainId) {
		// Check history by uuid is requested
		boolean historyFeed = uuidOrName != null;

		// A non-null uuidOrName means a history feed. It is passed as showDeletedByDefault, so
		// history searches do not get the implicit _deleted=false filter.
		Pair<Boolean, FindCommand> retVal = getFindCommandForRequestInternal(
				request, httpRequest, 
				sdmName, uuidOrName, datetime, domainId, historyFeed);

		// History feeds mark the command historical after it has been fully built.
		if (retVal != null && historyFeed) {
			retVal.getSecond().setHistorical(true);
		}

		return retVal;
	}

	/**
	 * @param request
	 * @param httpRequest
	 * @param sdmName
	 * @param datetime
	 * @param _findCommand - optional arg to hold last find command instance (can be null)
	 * @return
	 */
	protected ArtifactPagedResult findArtifactsByParams(
			RestContext request, HttpServletRequest httpRequest, String sdmName, String datetime, String domainId, FindCommand[] _findCommand) {
		// Collection searches pass a null uuidOrName, which means no history feed and no
		// historical flag.
		return findArtifactsByParams(request, httpRequest, sdmName, null, datetime, domainId, _findCommand);
	}


	protected ArtifactPagedResult findArtifactsByParams(
			RestContext request, HttpServletRequest httpRequest, String sdmName, String uuidOrName, String datetime, String domainId, FindCommand[] _findCommand) {
		// both valid flag and the find command
		Pair<Boolean, FindCommand> validFlagFindCommand = getFindCommandForRequest(
				request, httpRequest, sdmName, uuidOrName, datetime, domainId);

		boolean valid = validFlagFindCommand.getFirst().booleanValue();
		FindCommand findCommand = validFlagFindCommand.getSecond();

		// The optional one-element array acts as an out-parameter, giving the caller the command
		// that was built even when the result is an empty feed.
		if ((_findCommand != null) && (_findCommand.length > 0)) {
			_findCommand[0] = findCommand;
		}

		ArtifactPagedResult pagedResult = null;

		if (valid) {
			// need to find out whether there is "next" page
			int requestedCount = findCommand.getPaging().getCount();
			// One row more than the page size is requested to learn whether another page exists.
			// For example, page-size 50 fetches up to 51 rows.
			findCommand.getPaging().setCount(requestedCount + 1);

			List<ArtifactBase> artifacts = findArtifactsByFindCommand(findCommand);

			boolean hasNextPage = false;

			// If the extra row arrived, it is removed and hasNextPage is set. With 50 requested
			// and 51 found, index 50 is dropped and 50 rows remain.
			if (artifacts.size() == (requestedCount + 1)) {
				// record there is more of them
				hasNextPage = true;
				artifacts.remove(requestedCount);
			}

			// revert requested count to original so it appears in response
			findCommand.getPaging().setCount(requestedCount);

			// and create paged result
			pagedResult = createPagedResult(artifacts, findCommand
					.getPaging(), hasNextPage);

		} else {
			// return empty feed, not error
			pagedResult = createPagedResult(Collections
					.<ArtifactBase> emptyList(), findCommand.getPaging(), false);
		}

		// need to fetch data attachment properties (external attachments)
		postProcessArtifactsInFeed(pagedResult.getArtifacts(), findCommand);

		return pagedResult;
	}

	protected ArtifactPagedResult createPagedResult(
			List<ArtifactBase> artifactBase, Pagination requestedPaging,
			boolean hasNextPage) {
		ArtifactPagedResult artifactPagedResult = new ArtifactPagedResult();
		artifactPagedResult.setArtifacts(artifactBase);
		// maxResults is the page size, while actualCount is the number of entries really returned,
		// which may be smaller on the last page.
		artifactPagedResult.setMaxResults(requestedPaging.getCount());
		// The 0-based offset is converted back to the 1-based start-index seen by clients. For
		// example, first=50 is reported as 51.
		artifactPagedResult.setStartIndex(requestedPaging.getFirst() + 1);
		artifactPagedResult.setHasNext(hasNextPage);
		artifactPagedResult.setActualCount(artifactBase.size());

		return artifactPagedResult;
	}

	private void postProcessArtifactsInFeed(List<ArtifactBase> artifacts,
			FindCommand findCommand) {
		// handle eventual properties
		String sdmName = findCommand.getSdmName();

		ArtifactDescriptor artifactDescriptor = getArtifactRegistry()
				.getArtifactDescriptor(sdmName);

		// The command's own selector tells which properties the search already loaded.
		ArtifactPartSelector artifactPartSelector = findCommand
				.getArtifactPartSelector();

		// check whether data attachment properties needs to be loaded
		if (!artifactPartSelector.evaluatePropertiesNames(artifactDescriptor)
				.containsAll(
						getDataAttachmentPropertiesSelector()
								.evaluatePropertiesNames(artifactDescriptor))) {
			// The extra fetch is skipped when the search selector already covered every data
			// attachment property of the searched type. Otherwise each artifact is checked against
			// its own descriptor, because a feed may contain subtypes, and only those carrying the
			// group are fetched, one repository call each.
			for (ArtifactBase artifactBase : artifacts) {
				if (artifactBase.getArtifactDescriptor().includesPropertyGroup(
						"dataAttachmentProperties")) {
					getRepositoryService().fetchArtifactProperties(artifactBase,
							getDataAttachmentPropertiesSelector());
				}
			}
		}
	}

	/**
	 * Do the actual search operation
	 * 
	 * @param findCommand
	 * @return
	 */
	private List<ArtifactBase> findArtifactsByFindCommand(
			FindCommand findCommand) {
		// The search itself is a single delegation to the repository service.
		return getRepositoryService().findArtifacts(
				findCommand);
	}

	/**
	 * @param propertyPathInDotNotation
	 * @param artifactDescriptor
	 * @return
	 */
	private Triplet<String, String[], SubPropertyDescriptor> getSdmNameSubPropertyNameSubPropertyClass(
			String propertyPathInDotNotation, ArtifactDescriptor artifactDescriptor) {
		// propertyPathInDotNotation can contain also subproperties
		String propertyName = null;

		SubPropertyDescriptor subPropertyDescriptor = null;

		// The path is split on dots: the first segment is the property and the rest form the
		// sub-property path. For example, "address.street.name" gives property "address" and
		// sub-path ["street","name"]. A single segment leaves the sub-path null.
		String[] propertiesArray = getPropertiesArray(propertyPathInDotNotation);
		String[] subPropertiesArray = null;
		propertyName = propertiesArray[0];

		// Paths of five or more segments are rejected. This caps sub-paths at three segments,
		// which is the most createSubPropertyFilter can turn into a filter.
		if (propertiesArray.length > 1 && propertiesArray.length < 5) {
			subPropertiesArray = getSubArray(propertiesArray);
		} else if (propertiesArray.length >= 5) {
			throw new PlatformRestException(new L10nPlatformRestCompat(
					"invalid.propertyname.format.dot").arg(propertyPathInDotNotation),
					RestErrorCodes.CLIENT_ERROR);
		}

		// artifact property descriptor
		PropertyDescriptor propertyDescriptor = null;
		if (artifactDescriptor.isPropertyDefined(propertyName)) {
			propertyDescriptor = artifactDescriptor
					.getPropertyDescriptor(propertyName);
		} else {
			// Returning null makes processPropertyFilter report the parameter as invalid, which
			// leads to an empty feed rather than an error.
			if (failOnInvalidProperty) {
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"invalid.propertyname").arg(propertyName).arg(artifactDescriptor
						.getSdmName()), RestErrorCodes.CLIENT_ERROR);
			} else {
				return null;
			}
		}

		if (subPropertiesArray != null) {
			// compound property with sub-property path, parse the
			// subpropertyname and it's class
			if (!propertyDescriptor.getPropertyKind().isComposed()) {
				// The message quotes the path after the first dot, for example "street.name" for
				// "address.street.name".
				int idx = propertyPathInDotNotation.indexOf('.');
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"invalid.subproperty.kind")
						.arg(propertyPathInDotNotation.substring(idx + 1)).arg(
								propertyName).arg(
								propertyDescriptor.getPropertyTypeDescriptor()
										.getName()),
						RestErrorCodes.CLIENT_ERROR);
			}

			// The whole sub-path is resolved by the property's type descriptor. A null result
			// means some segment does not exist.
			subPropertyDescriptor = propertyDescriptor
					.getPropertyTypeDescriptor().getSubPropertyDescriptor(
							subPropertiesArray);
			if (subPropertyDescriptor == null) {
				if (failOnInvalidSubProperty) {
					int idx = propertyPathInDotNotation.indexOf('.');
					throw new PlatformRestException(new L10nPlatformRestCompat(
							"invalid.subproperty.name")
							.arg(propertyPathInDotNotation.substring(idx + 1)).arg(
									propertyName).arg(
									propertyDescriptor.getPropertyTypeDescriptor()
											.getName()),
							RestErrorCodes.CLIENT_ERROR);
				} else {
					return null;
				}
			}
		}
		// The result is the property name, the sub-path or null, and the sub-property descriptor
		// or null when no sub-path was given.
		return new Triplet<String, String[], SubPropertyDescriptor>(
				propertyName, subPropertiesArray, subPropertyDescriptor);
	}

	private String[] getSubArray(String[] inArray) {
		// Copies every element except the first. For example, ["a","b","c"] becomes ["b","c"].
		String[] retVal = new String[inArray.length - 1];
		for (int i = 1; i < inArray.length; i++) {
			retVal[i - 1] = inArray[i];
		}
		return retVal;
	}

	private String[] getPropertiesArray(String subPropertiesString) {
		// The dot is escaped because split takes a regular expression. Trailing empty segments are
		// dropped, so "name." gives ["name"], while "a..b" keeps an empty middle segment.
		return subPropertiesString.split("\\.");
	}

	/**
	 * 
	 * @param request
	 * @param httpRequest
	 * @param findCommand
	 * @param showDeletedByDefault
	 * @return true if all the parameters are valid
	 */
	private boolean handlePropertyFilters(
			final ArtifactDescriptor artifactDescriptor,
			final RestContext request, HttpServletRequest httpRequest,
			FindCommand findCommand, boolean showDeletedByDefault) {
		// set PropertyFilter
		final ArtifactFilter[] artifactFilter = { null };
		// The filter and both flags live in one-element arrays so the helper methods can replace
		// them and this method sees the updates.
		final Boolean[] deleteRequestedExplicitly = { false };
		final Boolean[] uuidRequestedExplicitly = { false };

		// Parameter names come from the servlet request and are made unique, while values are read
		// through RestContext. HashSet iteration order is unspecified, so filters are combined in
		// no fixed order.
		Set<String> parameterNames = enumerationToSet(httpRequest.getParameterNames());

		for (String parameterName : parameterNames) {
			// "p." parameters are property filters. The first one reported as invalid ends
			// processing at once, and the caller then returns an empty feed.
			if (parameterName.startsWith("p.")) {
				if (!processParameter(parameterName, artifactFilter,
						artifactDescriptor, request, deleteRequestedExplicitly,
						uuidRequestedExplicitly)) {
					// one of parameters
					// is invalid; return
					// empty feed
					return false;
				}
			} else {
				if ("category".equals(parameterName)) {
					if (!processCategoryFilter(parameterName,
							artifactFilter, artifactDescriptor, request)) {
						// one of parameters
						// is invalid; return
						// empty feed
						return false;
					}
				} else if ("author".equals(parameterName)) {
					// author values are matched against the _revisionCreator property, using the
					// same path as a p._revisionCreator parameter.
					processPropertyFilter(request
							.getParameterValues(parameterName),
							"_revisionCreator", artifactFilter,
							artifactDescriptor,
							deleteRequestedExplicitly,
							uuidRequestedExplicitly);
				} else if ("id".equals(parameterName)) {
					// Each id is reduced to its trailing UUID and written back into the values
					// array, so the _uuid filter receives bare UUIDs.
					String[] paramValues = request.getParameterValues("id");
					for (int i = 0; i < paramValues.length; i++) {
						String origId = paramValues[i];
						// The id is expected to be the artifact URN prefix, one separator
						// character, then a 36-character UUID. Other lengths, shorter than the
						// prefix too, raise invalid.id.format.
						String newId = origId
								.substring(Math.min(origId.length(), "urn:hp.com:2009:02:systinet:platform:artifact"
										.length() + 1));
						// The length check is the only validation: any 36-character remainder is
						// accepted as a UUID.
						if (newId.length() != 36) {
							throw new PlatformRestException(
									new L10nPlatformRestCompat(
											"invalid.id.format").arg(origId),
									RestErrorCodes.CLIENT_ERROR);
						}
						paramValues[i] = newId;
					}
					processPropertyFilter(paramValues,
							"_uuid", artifactFilter, artifactDescriptor,
							deleteRequestedExplicitly,
							uuidRequestedExplicitly);
				}
			}
		}

		// Deleted artifacts are hidden unless this is a history feed or the client filtered
		// explicitly on _deleted or _uuid.
		if (!showDeletedByDefault && !deleteRequestedExplicitly[0]
				&& !uuidRequestedExplicitly[0]) {
			PropertyFilter deletedPropFilter = new PropertyFilter(
					"_deleted", Boolean.valueOf(false));
			artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
					deletedPropFilter);
		}

		if (artifactFilter[0] != null) {
			// A filter already on the command, such as the domain filter, is ANDed with the
			// parameter filters instead of being replaced.
			if (findCommand.getFilter() != null) {
				artifactFilter[0] = completeArtifactFilter(findCommand.getFilter(),
						artifactFilter[0]);
			}
			findCommand.setFilter(artifactFilter[0]);
		}

		// Reaching this point means every parameter was valid or was silently skipped without
		// marking the request invalid.
		return true;
	}

	private Set<String> enumerationToSet(Enumeration<String> enumeration) {
		// Duplicate names collapse into one entry. Each name is processed once, and all of its
		// values are read together.
		Set<String> retVal = new HashSet<String>();
		while (enumeration.hasMoreElements()) {
			retVal.add(enumeration.nextElement());
		}
		return retVal;
	}

	/**
	 * Method to process category = filter
	 * @param parameterName
	 * @param artifactFilter
	 * @param artifactDescriptor
	 * @param request
	 * @return false whether parameters are not valid
	 */
	private boolean processCategoryFilter(String parameterName,
			final ArtifactFilter[] artifactFilter,
			final ArtifactDescriptor artifactDescriptor,
			final RestContext request) {
		String[] categoryValues = request.getParameterValues("category");

		// Named category terms are keyed by property name, so two values for the same property
		// leave only the later one in the map.
		Map<String, String> propertyName2TermValue = new HashMap<String, String>();

		Set<String> anonymousCategories = new HashSet<String>();
		Set<Pair<String, String>> categoryBagFilters = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> identifierBagFilters = new HashSet<Pair<String, String>>();

		// A category naming an unusable property under lenient settings returns false, and the
		// whole request becomes an empty feed.
		if (!fillCategoryContainers(artifactDescriptor, categoryValues,
				propertyName2TermValue, anonymousCategories,
				categoryBagFilters, identifierBagFilters)) {
			// invalid category - should
			// return empty feed
			return false;
		}

		convertCategoryContainersToFilter(artifactFilter, artifactDescriptor,
				propertyName2TermValue, anonymousCategories,
				categoryBagFilters, identifierBagFilters);

		return true;

	}

	private boolean fillCategoryContainers(
			final ArtifactDescriptor artifactDescriptor,
			String[] categoryValues,
			Map<String, String> propertyName2TermValue,
			Set<String> anonymousCategories,
			Set<Pair<String, String>> categoryBagFilters,
			Set<Pair<String, String>> identifierBagFilters) {
		// Null or empty values are skipped without error, so an empty category parameter adds no
		// filter.
		for (String categoryValue : categoryValues) {

			if (categoryValue != null && categoryValue.length() >= 1) {

				// For example, "{tax:scheme:myCat}val" yields scheme "tax:scheme:myCat" and term
				// "val".
				Pair<String, String> categorySchemeAndTerm = parseCategoryFilterValue(categoryValue);
				String term = categorySchemeAndTerm.getSecond();
				// A scheme with nothing after the closing brace, such as "{s}", yields a null term
				// and is rejected.
				if (term == null) {
					throw new PlatformRestException(new L10nPlatformRestCompat(
							"invalid.categoryformat.missing.term").arg(
							categoryValue), RestErrorCodes.CLIENT_ERROR);
				}
				String scheme = categorySchemeAndTerm.getFirst();
				if (scheme == null) {
					// anonymous category search
					anonymousCategories.add(term);
				} else {
					// non anonymous category
					int colonIndex = scheme.lastIndexOf(':');
					// A scheme with no colon has no taxonomy URI and is rejected.
					if (colonIndex == -1) {
						throw new PlatformRestException(new L10nPlatformRestCompat(
								"invalid.categoryformat").arg(categoryValue),
								RestErrorCodes.CLIENT_ERROR);
					}
					// Splitting at the last colon lets the taxonomy URI contain colons itself:
					// "tax:scheme:myCat" gives taxonomy URI "tax:scheme" and property "myCat".
					String propertyName = scheme.substring(colonIndex + 1);
					String taxonomyUri = scheme.substring(0, colonIndex);

					// A scheme ending in a colon, such as "tax:", names no property and is
					// rejected.
					if (propertyName.length() < 1) {
						throw new PlatformRestException(
								new L10nPlatformRestCompat(
										"invalid.categoryformat.propertyname.empty")
										.arg(categoryValue),
								RestErrorCodes.CLIENT_ERROR);
					}

					// check whether it is categoryBag / identifierBag ?
					if (propertyName.equals("categoryBag")) {
						categoryBagFilters
								.add(new Pair<String, String>(taxonomyUri, term));
					} else if (propertyName.equals("identifierBag")) {
						identifierBagFilters
								.add(new Pair<String, String>(taxonomyUri, term));
					} else {
						PropertyDescriptor propertyDescriptor = artifactDescriptor
								.getPropertyDescriptor(propertyName);

						// Any other property must exist, be of CATEGORY kind and share the
						// scheme's taxonomy URI; a failed check under lenient settings ends the
						// loop with false.
						if (!checkPropertyDecriptor(artifactDescriptor, scheme,
								taxonomyUri, propertyDescriptor)) {
							return false;
						}

						propertyName2TermValue.put(propertyName, term);
					}
				}
			}
		}

		return true;
	}

	private boolean checkPropertyDecriptor(
			final ArtifactDescriptor artifactDescriptor, String scheme,
			String taxonomyUri, PropertyDescriptor propertyDescriptor) {
		// The name used in messages comes from the descriptor when there is one, otherwise from
		// the scheme text after its last colon.
		String propertyName = propertyDescriptor != null ? propertyDescriptor.getSdmName()
				: scheme.substring(scheme.lastIndexOf(':') + 1);
		if (propertyDescriptor == null) {
			if (failOnInvalidProperty) {
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"invalid.propertyname").arg(propertyName).arg(
						artifactDescriptor.getSdmName()),
						RestErrorCodes.CLIENT_ERROR);
			} else {
				return false;
			}
		}

		// Once the descriptor is known to exist, both compatibility checks share the
		// failOnIncompatibleProperty switch.
		if (propertyDescriptor.getPropertyKind() != PropertyKind.CATEGORY) {
			if (failOnIncompatibleProperty) {
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"invalid.propertykind").arg(propertyName),
						RestErrorCodes.CLIENT_ERROR);
			} else {
				return false;
			}
		}

		// Taxonomy URIs are compared as exact strings, so a difference in case or a trailing slash
		// counts as a mismatch.
		if (!propertyDescriptor.getTaxonomyUri().equals(taxonomyUri)) {
			if (failOnIncompatibleProperty) {
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"invalid.taxonomy.scheme").arg(propertyName).arg(
						scheme).arg(propertyDescriptor.getTaxonomyUri()),
						RestErrorCodes.CLIENT_ERROR);
			} else {
				return false;
			}
		}

		return true;
	}

	private void convertCategoryContainersToFilter(
			final ArtifactFilter[] artifactFilter,
			final ArtifactDescriptor artifactDescriptor,
			Map<String, String> propertyName2TermValue,
			Set<String> anonymousCategories,
			Set<Pair<String, String>> categoryBagFilters,
			Set<Pair<String, String>> identifierBagFilters) {
		// Each anonymous term matches if any category property of the type holds it, and separate
		// terms are ANDed. For example, terms a and b over categories c1 and c2 give (c1=a OR
		// c2=a) AND (c1=b OR c2=b).
		for (String anonymousCategory : anonymousCategories) {
			List<PropertyDescriptor> catProperties = artifactDescriptor
					.enumerateCategories();
			ArtifactFilter anonymousCategoryFilter = null;
			for (PropertyDescriptor catPropertyDescriptor : catProperties) {
				ArtifactFilter filter = getCategoryFilter(
						catPropertyDescriptor, anonymousCategory);
				anonymousCategoryFilter = completeArtifactFilter(anonymousCategoryFilter,
						filter, false);
			}
			artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
					anonymousCategoryFilter);
		}

		// Each named category term adds one ANDed filter on that property's val sub-property.
		for (Map.Entry<String, String> nameValue : propertyName2TermValue
				.entrySet()) {
			String propertyName = nameValue.getKey();
			PropertyDescriptor propertyDescriptor = artifactDescriptor
					.getPropertyDescriptor(propertyName);
			ArtifactFilter filter = getCategoryFilter(propertyDescriptor,
					nameValue.getValue());
			artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
					filter);
		}

		// Each categoryBag or identifierBag pair adds one ANDed filter built by getIBagCBagFilter.
		PropertyDescriptor cBagDesc = artifactDescriptor
				.getPropertyDescriptor("categoryBag");

		for (Pair<String, String> taxUriTerm : categoryBagFilters) {
			artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
					getIBagCBagFilter(cBagDesc, taxUriTerm.getFirst(),
							taxUriTerm.getSecond()));
		}

		PropertyDescriptor iBagDesc = artifactDescriptor
				.getPropertyDescriptor("identifierBag");

		for (Pair<String, String> taxUriTerm : identifierBagFilters) {
			artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
					getIBagCBagFilter(iBagDesc, taxUriTerm.getFirst(),
							taxUriTerm.getSecond()));
		}
	}

	private ArtifactFilter getIBagCBagFilter(
			PropertyDescriptor propertyDescriptor, String taxUri, String term) {

		// The term is matched against categories.val and the URI against categories.taxonomyURI,
		// both parsed as String values.
		ArtifactFilter valueFilter = getSubPropertyFilter(propertyDescriptor
				.getSdmName(), new String[] { "categories", "val" },
				new String[] { term }, propertyDescriptor
						.getPropertyTypeDescriptor(), String.class, false,
				false);
		ArtifactFilter taxonomyUriFilter = getSubPropertyFilter(propertyDescriptor
				.getSdmName(), new String[] { "categories", "taxonomyURI" },
				new String[] { taxUri }, propertyDescriptor
						.getPropertyTypeDescriptor(), String.class, false,
				false);

		// The two conditions are ANDed, and the exist quantifier is set on the combined filter
		// rather than on each part.
		ArtifactFilter retVal = valueFilter.combineAnd(taxonomyUriFilter);
		retVal.setExistQuantifier(true);

		return retVal;

	}

	private ArtifactFilter getCategoryFilter(PropertyDescriptor propertyDescriptor, String value) {
		// Category values always go through the val sub-property. The exist quantifier is set only
		// when the property holds multiple values.
		return getSubPropertyFilter(propertyDescriptor.getSdmName(), new String[] {"val"}, new String[]{value},
			propertyDescriptor.getPropertyTypeDescriptor(), String.class,
				false, propertyDescriptor.getPropertyCardinality()
				.isMultiple());
	}

	/**
	 * @param categoryValue
	 * @return pair [String, String] first member is scheme,
	 *         second is term
	 */
	private Pair<String, String> parseCategoryFilterValue(String categoryValue) {
		// Empty input is rejected by Validate; callers skip empty values beforehand.
		Validate.notEmpty(categoryValue);

		int closingBraceIndex = categoryValue.indexOf('}');

		// "{s}t" gives (s, t) and "{}t" gives (null, t), an anonymous search. "{s}" gives (s,
		// null), which the caller rejects. "{st" has no closing brace and throws.
		if (categoryValue.charAt(0) == '{') {
			if (closingBraceIndex != -1) {
				// scheme is present - not anonymous category
				String scheme = categoryValue.substring(1, closingBraceIndex);
				String term = categoryValue.substring(closingBraceIndex + 1);
				return new Pair<String, String>(scheme.length() > 0 ? scheme
						: null, term.length() > 0 ? term : null);
			} else {
				// invalid category expression
				throw new PlatformRestException(
						new L10nPlatformRestCompat("invalid.categoryformat")
								.arg(categoryValue), RestErrorCodes.CLIENT_ERROR);
			}

		} else {
			// Without a leading brace the whole value is an anonymous term: "term" gives (null,
			// term), while "a}b" contains a stray brace and throws.
			if (closingBraceIndex > -1) {
				// invalid category expression
				throw new PlatformRestException(
						new L10nPlatformRestCompat("invalid.categoryformat")
								.arg(categoryValue), RestErrorCodes.CLIENT_ERROR);
			}
		}

		return new Pair<String, String>(null, categoryValue);
	}

	/**
	 * 
	 * @param parameterName
	 * @param artifactFilter
	 * @param artifactDescriptor
	 * @param request
	 * @param deleteRequestedExplicitly
	 * @param uuidRequestedExplicitly
	 * @return whether the parameter is valid
	 */
	private boolean processParameter(String parameterName,
			final ArtifactFilter[] artifactFilter,
			final ArtifactDescriptor artifactDescriptor,
			final RestContext request, Boolean[] deleteRequestedExplicitly,
			Boolean[] uuidRequestedExplicitly) {

		// The "p." prefix is removed, so p.name filters on name and p.address.street filters on
		// the street sub-property of address.
		return processPropertyFilter(request.getParameterValues(parameterName),
				parameterName.substring(2), artifactFilter, artifactDescriptor,
				deleteRequestedExplicitly, uuidRequestedExplicitly);

	}

	/**
	 * @param parameterValues
	 * @param propertyPathInDotNotation
	 * @param artifactFilter
	 * @param artifactDescriptor
	 * @param deleteRequestedExplicitly
	 * @param uuidRequestedExplicitly
	 * @return false if parameter is not valid
	 */
	private boolean processPropertyFilter(String[] parameterValues,
			String propertyPathInDotNotation,
			final ArtifactFilter[] artifactFilter,
			final ArtifactDescriptor artifactDescriptor,
			Boolean[] deleteRequestedExplicitly,
			Boolean[] uuidRequestedExplicitly) {

		Triplet<String, String[], SubPropertyDescriptor> propertyAndSubProperty = getSdmNameSubPropertyNameSubPropertyClass(
				propertyPathInDotNotation, artifactDescriptor);
		// A null result means an unknown property or sub-property under lenient settings;
		// returning false turns the request into an empty feed.
		if (propertyAndSubProperty == null) {
			// invalid property ignored
			return false;
		}

		String propertyName = propertyAndSubProperty.getFirst();
		String[] subProperties = propertyAndSubProperty.getSecond();
		SubPropertyDescriptor subPropertyDescriptor = propertyAndSubProperty.getThird();
		Class<?> subPropertyClass = null;
		if (subPropertyDescriptor != null) {
			subPropertyClass = subPropertyDescriptor.getFieldClass();
		}

		ArtifactFilter propertyFilter = null;

		PropertyDescriptor propertyDescriptor = artifactDescriptor
				.getPropertyDescriptor(propertyName);
		PropertyTypeDescriptor propertyTypeDescriptor = propertyDescriptor.getPropertyTypeDescriptor();

		boolean isCategory = propertyDescriptor.getPropertyKind() == PropertyKind.CATEGORY;

		// A parameter with no values adds no filter but still counts as valid.
		if (parameterValues != null && parameterValues.length > 0) {
			boolean isMulti = propertyDescriptor.getPropertyCardinality()
					.isMultiple();

			// A category property named without a sub-path is filtered on its val sub-property, so
			// p.myCat=x behaves like p.myCat.val=x.
			if (isCategory && subProperties == null) {
				// default sub-property
				subProperties = new String[] { "val" };
				subPropertyDescriptor = propertyDescriptor
						.getPropertyTypeDescriptor().getSubPropertyDescriptor(
								subProperties);
				subPropertyClass = subPropertyDescriptor.getFieldClass();
			}

			// Primitive-wrapper values combine with AND for multi-valued properties and with OR
			// otherwise. For example, p.name=a&p.name=b on a single-valued name matches either
			// value.
			if (propertyDescriptor.getPropertyKind() == PropertyKind.PRIMITIVE_WRAPPER) {
				// no sub-property paramaters, primitive wrapper handling
				// get filter
				propertyFilter = getPrimitiveWrapperPropertyFilter(propertyName,
						parameterValues, propertyTypeDescriptor, isMulti);

				// deleted / uuid filter provided explicitly - for searching for history
				if (propertyName.equals("_deleted")) {
					// An explicit _deleted or _uuid filter suppresses the implicit _deleted=false
					// filter in handlePropertyFilters, which lets deleted revisions be found.
					deleteRequestedExplicitly[0] = true;
				}

				if (propertyName.equals("_uuid")) {
					uuidRequestedExplicitly[0] = true;
				}

				artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
						propertyFilter);
			} else if (propertyDescriptor.getPropertyKind().isComposed()
					&& subProperties != null) {
				// composed property

				boolean isSubPropertyMulti = isMultiOrParentMulti(subPropertyDescriptor);

				// For composed properties, multiplicity of the property, the sub-property or its
				// parent switches both the AND combination of values and the exist quantifier.
				propertyFilter = getSubPropertyFilter(propertyName,
						subProperties, parameterValues,
						propertyTypeDescriptor, subPropertyClass, isMulti
								|| isSubPropertyMulti, isMulti
								|| isSubPropertyMulti);

				artifactFilter[0] = completeArtifactFilter(artifactFilter[0],
						propertyFilter);

			} else {
				// filtering by object reference (relationship) is not supported
				throw new PlatformRestException(new L10nPlatformRestCompat(
						"cannot.filter.by.relationships").arg(propertyName),
						RestErrorCodes.CLIENT_ERROR);
			}
		}

		return true;
	}

	private boolean isMultiOrParentMulti(
			SubPropertyDescriptor subPropertyDescriptor) {
		// Only one parent level is inspected: the sub-property itself or its direct parent.
		SubPropertyDescriptor parentSubPropertyDescriptor = subPropertyDescriptor
				.getParentSubPropertyDescriptor();

		return subPropertyDescriptor.isMultiple()
				|| ((parentSubPropertyDescriptor != null) && parentSubPropertyDescriptor
						.isMultiple());
	}

	private ArtifactFilter completeArtifactFilter(
			ArtifactFilter artifactFilter, ArtifactFilter propertyFilter) {
		// The two-argument form always combines with AND.
		return completeArtifactFilter(artifactFilter, propertyFilter, true);
	}

	private ArtifactFilter completeArtifactFilter(
			ArtifactFilter artifactFilter, ArtifactFilter propertyFilter,
			boolean combineAnd) {
		// set initial value or combine
		if (artifactFilter == null) {
			artifactFilter = propertyFilter;
		} else {
			if (combineAnd) {
				artifactFilter = artifactFilter.combineAnd(propertyFilter);
			} else {
				artifactFilter = artifactFilter.combineOr(propertyFilter);
			}
		}
		return artifactFilter;
	}

	private ArtifactFilter getSubPropertyFilter(String propertyName,
			String[] subProperties, String[] parameterValues,
			PropertyTypeDescriptor propertyTypeDescriptor,
			Class<?> subPropertyClass, boolean combineAnd,
			boolean setExistQuantifier) {
		// Only composed property types have sub-properties; any other kind fails with
		// IllegalArgumentException from Validate.
		Validate.isTrue(propertyTypeDescriptor.getPropertyKind().isComposed());

		Object subPropertyValue = null;

		ArtifactFilter propertyFilter = null;

		// Iterate over parameter values, keep combining with OR or AND
		for (String parameterValue : parameterValues) {

			// Each raw value is parsed into the sub-property's field class before a filter is
			// chosen.
			subPropertyValue = getPrimitiveValuesParser()
					.parsePrimitiveSubPropertyValue(parameterValue,
							subPropertyClass);

			PropertyFilter subPropertyFilter = null;

			// String values are tokenized by the lexer, with "%" wrapping when implicit
			// sub-property wildcards are on, and matched case-insensitively with ILIKE. Every
			// other type uses equality.
			if (subPropertyValue instanceof String) {

				String prefixSuffix = (implicitStringWildcardSubProperty) ? "%"
						: null;
				subPropertyValue = lexer.tokenize((String) subPropertyValue,
						prefixSuffix, prefixSuffix);

				subPropertyFilter = createSubPropertyFilter(propertyName,
						subProperties, subPropertyValue,
						PropertyFilter.Operator.ILIKE);

			} else {
				subPropertyFilter = createSubPropertyFilter(propertyName,
						subProperties, subPropertyValue, PropertyFilter.Operator.EQ);
			}

			// The exist quantifier is set on each value filter, not on the combined result.
			if (setExistQuantifier) {
				// set exist quantifier if field is multivalued
				subPropertyFilter.setExistQuantifier(true);
			}

			propertyFilter = completeArtifactFilter(propertyFilter,
					subPropertyFilter, combineAnd);
		}
		return propertyFilter;
	}

	private ArtifactFilter getPrimitiveWrapperPropertyFilter(
			String propertyName, String[] parameterValues,
			PropertyTypeDescriptor propertyTypeDescriptor, boolean combineAnd) {

		SinglePropertyValue propertyValue = null;
		String criteriaPropertyName = propertyName;

		// Validate throws IllegalArgumentException with this message for any other property kind.
		Validate.isTrue(
				propertyTypeDescriptor.getPropertyKind() == PropertyKind.PRIMITIVE_WRAPPER,
				"only primitive wrappers allowed");

		ArtifactFilter propertyFilter = null;

		// iterate over parameter values, combining with OR or AND
		for (String parameterValue : parameterValues) {

			propertyValue = getPrimitiveValuesParser()
					.parseSinglePropertyValuePrimitiveWrapper(parameterValue,
							propertyTypeDescriptor);

			PropertyFilter valueFilter = null;
			// String values are tokenized and written back into the parsed property value, which
			// is then matched with ILIKE.
			if (propertyValue instanceof StringProperty) {
				String stringValue = propertyValue.getStringValue();
				String prefixSuffix = (implicitStringWildcardProperty) ? "%"
						: null;
				stringValue = lexer.tokenize(stringValue, prefixSuffix,
						prefixSuffix);
				propertyValue.setStringValue(stringValue);
				valueFilter = new PropertyFilter(criteriaPropertyName,
						propertyValue, PropertyFilter.Operator.ILIKE);
			} else {
				// Non-string values use the two-argument PropertyFilter constructor and its
				// default operator.
				valueFilter = new PropertyFilter(criteriaPropertyName,
						propertyValue);
			}

			// set initial value or combine
			if (propertyFilter == null) {
				propertyFilter = valueFilter;
			} else {
				if (combineAnd) {
					propertyFilter = propertyFilter.combineAnd(valueFilter);
				} else {
					propertyFilter = propertyFilter.combineOr(valueFilter);
				}
			}
		}
		return propertyFilter;
	}

	private PropertyFilter createSubPropertyFilter(String propertyName,
			String[] subProperties, Object subPropertyValue,
			PropertyFilter.Operator operator) {
		// One sub-property segment accepts BigInteger, Integer, String, Date, Boolean or Double
		// values. Two or three segments accept only strings. Since
		// getSdmNameSubPropertyNameSubPropertyClass caps paths at four segments, three is the
		// deepest sub-path reaching this method.
		if (subProperties.length == 1) {

			String subPropertyName = subProperties[0];

			if (subPropertyValue instanceof BigInteger) {
				return new PropertyFilter(propertyName, subPropertyName,
						(BigInteger) subPropertyValue, operator);
			} else if (subPropertyValue instanceof Integer) {
				return new PropertyFilter(propertyName, subPropertyName,
						(Integer) subPropertyValue, operator);
			} else if (subPropertyValue instanceof String) {
				return new PropertyFilter(propertyName, subPropertyName,
						(String) subPropertyValue, operator);
			} else if (subPropertyValue instanceof Date) {
				return new PropertyFilter(propertyName, subPropertyName,
						(Date) subPropertyValue, operator);
			} else if (subPropertyValue instanceof Boolean) {
				return new PropertyFilter(propertyName, subPropertyName,
						(Boolean) subPropertyValue, operator);
			} else if (subPropertyValue instanceof Double) {
				return new PropertyFilter(propertyName, subPropertyName,
						(Double) subPropertyValue, operator);
			} else {
				throw new RuntimeException(
						"unexpected primitive datatype occured: "
								+ subPropertyValue
								+ "; expected one of: BigInteger, Integer, String, Date, Boolean, Double");
			}

		} else if (subProperties.length == 2 || subProperties.length == 3) {

			if (subPropertyValue instanceof String) {
				if (subProperties.length == 2) {
					return new PropertyFilter(propertyName, subProperties[0],
							subProperties[1], (String) subPropertyValue,operator);
				} else {
					return new PropertyFilter(propertyName, subProperties[0],
							subProperties[1], subProperties[2],
							(String) subPropertyValue,operator);
				}
			} else {
				throw new RuntimeException(
						"unexpected primitive datatype occured: "
								+ subPropertyValue
								+ "; can do only String properties in nested sub-properties, FIXME");
			}

		} else {
			throw new RuntimeException(
					"unexpected number of subproperties occured : "
							+ subProperties.length + "; FIXME");
		}
	}

	/**
	 * Build ATOM feed with the history of an artifact.
	 * 
	 * @param headArtifact
	 * @param request
	 * @param pagedResult
	 * @param sdmName
	 * @param uuidOrName
	 * @param feedUpdated
	 * @return
	 */
	protected Response buildArtifactHistoryFeedResponse(
			ArtifactBase headArtifact, RestContext request,
			ArtifactPagedResult pagedResult, String sdmName, String uuidOrName,
			Date feedUpdated, ArtifactPartSelector partsToSerialize) {

		// An unnamed artifact is titled by the uuid or name taken from the request path.
		String name = headArtifact.getName();
		if (name == null || name.length() == 0) {
			name = uuidOrName;
		}
		String feedTitle = Messages.getString("FeedDispatcherParent.historyOfTitle")
				+ name;

		// The feed id combines a fixed history prefix with the artifact's UUID, so it is the same
		// for every page of the history.
		String feedId = "urn:hp.com:2009:02:systinet:platform:artifact:history:"
				+ headArtifact.get_uuid();

		// Without a known update time the feed is stamped with the current time.
		if (feedUpdated == null) {
			feedUpdated = new Date();
		}

		// The artifact owner becomes the feed author, and historyFeed=true selects the history
		// link set and xml:base.
		return buildArtifactFeedResponse(feedTitle, feedId, feedUpdated,
				headArtifact.get_owner(), request, pagedResult, true, sdmName,
				uuidOrName, partsToSerialize);
	}

	protected Response buildArtifactRelationsFeedResponse(
			ArtifactBase artifact, RestContext request,
			String sdmName, String uuidOrName, Date feedUpdated,
			String eTag) {

		String name = artifact.getName();
		if (name == null || name.length() == 0) {
			name = uuidOrName;
		}
		Uuid uuid = artifact.get_uuid();
		String feedTitle = Messages.getString("FeedDispatcherParent.relationsOfTitle")
				+ name;

		String feedId = "urn:hp.com:2009:02:systinet:platform:artifact:relations:"
				+ uuid;

		// The response is built first so the ETag headers can be added to it afterwards.
		Response response = buildArtifactRelationsFeedResponse(artifact,
				feedTitle, feedId, feedUpdated, request, sdmName, uuidOrName);
		// Without a supplied ETag, a new artifact ETag is generated through the ETag DAO and used
		// for the headers.
		if(eTag == null){
			eTag = getETagDao().updateArtifactETag(uuid);
		}
		addETagHeaders(null, response, eTag);
		return response;
	}

	/**
	 * @param request
	 * @param pagedResult
	 * @param sdmName
	 * @param partsToSerialize specification of artifact to be returned
	 * 
	 * @return
	 */
	protected Response buildArtifactSdmFeedResponse(RestContext request,
			ArtifactPagedResult pagedResult, String sdmName,
			ArtifactPartSelector partsToSerialize) {
		// A null base makes buildArtifactFeedResponse derive xml:base from the request URI.
		return buildArtifactSdmFeedResponse(request, pagedResult, sdmName,
				partsToSerialize, null);
	}

	/**
	 * @param request
	 * @param pagedResult
	 * @param sdmName
	 * @param partsToSerialize specification of artifact to be returned
	 * @param baseXml
	 * 
	 * @return
	 */
	protected Response buildArtifactSdmFeedResponse(RestContext request,
			ArtifactPagedResult pagedResult, String sdmName,
			ArtifactPartSelector partsToSerialize, String baseXml) {

		// The title comes from the naming strategy, while the id is a fixed prefix plus sdmName,
		// stable across pages and requests.
		String feedTitle = getNamingStrategy().getNameForRestFeed(sdmName);
		String feedId = "urn:hp.com:2009:02:systinet:platform:artifacts:sdm:"
				+ sdmName;
		Date feedUpdated = new Date();

		// Collection feeds use a fixed author and are never history feeds.
		Response response = buildArtifactFeedResponse(feedTitle, feedId, feedUpdated,
				"system:restadmin", request, pagedResult, false, sdmName, null,
				partsToSerialize, baseXml);

		// The stored collection ETag is sent quoted, matching the quote-stripping done in
		// isRequestConditionMet.
		if (isCollectionETagsOn()) {
			response.setHeader("ETag", "\""
					+ getETagDao().getCollectionETag(sdmName) + "\"");
		}

		return response;
	}

	/**
	 * @param feedTitle
	 * @param feedId
	 * @param feedUpdated
	 * @param feedAuthor
	 * @param request
	 * @param pagedResult
	 * @param historyFeed
	 *            - whether the feed contains history of same object
	 * @param sdmName
	 * @param uuidOrName
	 * @return
	 */
	private Response buildArtifactFeedResponse(String feedTitle, String feedId,
			Date feedUpdated, String feedAuthor, RestContext request,
			ArtifactPagedResult pagedResult, boolean historyFeed,
			String sdmName, String uuidOrName,
			ArtifactPartSelector partsToSerialize) {
		return buildArtifactFeedResponse(
				feedTitle, feedId, feedUpdated, feedAuthor, request,
				pagedResult, historyFeed, sdmName, uuidOrName, partsToSerialize, null);
	}

	/*
	 * When xmlBase is blank, the base is derived from the request URI
	 * (without query string); otherwise the given xmlBase is used.
	 */
	private Response buildArtifactFeedResponse(String feedTitle, String feedId,
			Date feedUpdated, String feedAuthor, RestContext request,
			ArtifactPagedResult pagedResult, boolean historyFeed,
			String sdmName, String uuidOrName,
			ArtifactPartSelector partsToSerialize, String xmlBase) {

		FeedMetadataCommand cmd = new FeedMetadataCommand(feedTitle, feedId,
				feedAuthor, feedUpdated);
		// Paging values come from the paged result: maxResults is the requested page size and the
		// start index is 1-based.
		cmd.setMaxResults(pagedResult.getMaxResults());
		cmd.setStartIndex(pagedResult.getStartIndex());
		cmd.setPartsToSerialize(partsToSerialize);
		if (StringUtils.isBlank(xmlBase)) {
			// The query string is dropped and the request URI is converted to its response form.
			// History feeds also drop the last two path segments, because their links are relative
			// paths that begin with the sdmName.
			String bareUriStr = getUriTransformer().requestUriToResponseUri(
					UriUtil.getUriWoutQueryString(request.getRequestURI(), true).toASCIIString());
			cmd.setXmlBase(historyFeed ? UriUtil.cutLastNSegments(bareUriStr,
					2) : bareUriStr);
		} else {
			cmd.setXmlBase(xmlBase);
		}

		// The links depend on paging state and feed kind, so they are built after the paging
		// values are known.
		cmd.setFeedLinks(generateFeedLinks(pagedResult, historyFeed, sdmName,
				uuidOrName, request));

		return getResponseBuilder().buildArtifactFeedResponse(request,
				pagedResult.getArtifacts(), getHrefBuilder(), cmd,
				isInlineContent(request), historyFeed);
	}

	private Response buildArtifactRelationsFeedResponse(ArtifactBase artifact, String feedTitle,
			String feedId, Date feedUpdated, RestContext request,
			String sdmName, String uuidOrName) {
		FeedMetadataCommand cmd = new FeedMetadataCommand(feedTitle, feedId,
				artifact.get_owner(), feedUpdated);
		cmd.setFeedLinks(generateRelationsFeedLinks(sdmName,
				uuidOrName));

		// Relations feeds use the same base rule as history feeds, dropping the last two segments
		// to match the relative sdmName/uuid/relation link.
		String bareUriStr = getUriTransformer().requestUriToResponseUri(
				UriUtil.getUriWoutQueryString(request.getRequestURI(), true).toASCIIString());
		cmd.setXmlBase(UriUtil.cutLastNSegments(bareUriStr,
				2));

		return getResponseBuilder().buildArtifactRelationsFeedResponse(request,
				artifact, getHrefBuilder(), cmd, isInlineContent(request), false);
	}

	/**
	 * 
	 * @param pagedResult
	 * @param historyFeed
	 *            - whether it will generate links to history of specified
	 *            artifact or to paged collection searches results of artifacts
	 *            that satisfy a search
	 * @param sdmName
	 * @param uuidOrName
	 * @return
	 */
	private List<LinkBean> generateFeedLinks(PagedResult pagedResult,
			boolean historyFeed, String sdmName, String uuidOrName,
			RestContext request) {
		// handle paging links
		String queryStringEncoded = request.getRequestURI().getRawQuery();

		// The initial capacity of six fits the paging links, the self link and the type-specific
		// links.
		List<LinkBean> links = new ArrayList<LinkBean>(6);

		final String selfHrefNoQs;
		
		// History feeds point to sdmName/uuid/history and add last-revision links. Collection
		// feeds point to sdmName and add parent and child type links. The self link is always
		// added last.
		if (historyFeed) {
			String path = sdmName + "/" + uuidOrName;
			selfHrefNoQs = path + "/history";

			addLastRevisionLink(path, links);
		} else {
			selfHrefNoQs = sdmName;
			addRelatedSuperSubLinks(sdmName, links);
		}
		// Paging links reuse the original encoded query string so that filters and ordering carry
		// over to the next and previous pages.
		generatePagingLinks(pagedResult, queryStringEncoded, links,
				selfHrefNoQs);
		generateSelfLink(selfHrefNoQs, links, queryStringEncoded, pagedResult);
		return links;
	}

	private List<LinkBean> generateRelationsFeedLinks(
			String sdmName, String uuidOrName) {
		List<LinkBean> links = new ArrayList<LinkBean>(6);

		// The self link carries no query string, since relations feeds are not paged.
		String selfHrefNoQs = sdmName + "/" + uuidOrName + "/relation";
		final LinkBean linkBean = new LinkBean("self",
				"application/atom+xml;type=feed", selfHrefNoQs);
		linkBean.setTitle(Messages.getString("FeedDispatcherParent.feedSelfTitle"));
		links.add(linkBean);

		String path = sdmName + "/" + uuidOrName;
		addLastRevisionLink(path, links);

		return links;
	}

	protected void addLastRevisionLink(String path, List<LinkBean> links) {
		// The alt parameter asks for the Atom representation of the artifact's latest revision.
		// Its media type is URI-encoded.
		path = path
				+ "?"
				+ "alt"
				+ "="
				+ UriUtil.uriEncode("application/atom+xml");
		final LinkBean lastRevisionLink = new LinkBean(
				"urn:hp.com:2009:02:systinet:platform:artifact:last-revision",
				"application/atom+xml;type=entry",
				path);
		lastRevisionLink.setTitle(Messages.getString("FeedDispatcherParent.lastRevision"));
		links.add(lastRevisionLink);

		// The same target is published twice, under a custom rel and under the standard "related"
		// rel, both with the last-revision title.
		final LinkBean relatedLink = new LinkBean(
				"related", "application/atom+xml;type=entry",
				path);
		relatedLink.setTitle(Messages.getString("FeedDispatcherParent.lastRevision"));
		links.add(relatedLink);
	}

	protected void generatePagingLinks(PagedResult pagedResult,
			String queryStringEncoded, List<LinkBean> links,
			String selfHrefNoQs) {
		String qs;
		LinkBean linkBean;
		// The next page starts at start + page size. For example, start 51 with page size 50 gives
		// next start 101.
		if (pagedResult.hasNext()) {
			qs = UriUtil.setQueryStringParam(queryStringEncoded, "start-index",
					String.valueOf(pagedResult.getStartIndex()
							+ pagedResult.getMaxResults()));
			linkBean = new LinkBean("next",
					"application/atom+xml;type=feed", selfHrefNoQs + "?" + qs);
			linkBean.setTitle(Messages.getString("FeedDispatcherParent.feedNextTitle"));
			links.add(linkBean);
		}

		// Previous and first links appear only after the first page. The previous start is clamped
		// at 1, so start 31 with page size 50 gives previous start 1 rather than -19. The first
		// link always uses start-index 1.
		if (pagedResult.getStartIndex() > 1) {
			int prevStartIndex = pagedResult.getStartIndex()
					- pagedResult.getMaxResults();
			qs = UriUtil.setQueryStringParam(queryStringEncoded,
					"start-index", String
							.valueOf(prevStartIndex < 1 ? 1 : prevStartIndex));
			linkBean = new LinkBean("previous",
					"application/atom+xml;type=feed", selfHrefNoQs + "?" + qs);
			linkBean.setTitle(Messages.getString("FeedDispatcherParent.feedPrevTitle"));
			links.add(linkBean);

			qs = UriUtil.setQueryStringParam(queryStringEncoded,
					"start-index", String.valueOf(1));
			linkBean = new LinkBean("first",
					"application/atom+xml;type=feed", selfHrefNoQs + "?" + qs);
			links.add(linkBean);

		}
	}

	private void addRelatedSuperSubLinks(String sdmName,
			List<LinkBean> linkBeans) {
		// Link targets are built by the href builder from type names, so they are independent of
		// the current query string.
		ArtifactDescriptor descriptor = getArtifactRegistry()
				.getArtifactDescriptor(sdmName);

		// generate link to super artifact SDM (if any)
		ArtifactDescriptor extendedArtifactDescriptor = descriptor
				.getExtendedArtifactDescriptor();

		if (extendedArtifactDescriptor != null) {
			final LinkBean linkBean = new LinkBean(
					"urn:hp.com:2009:02:systinet:platform:artifacts:parent",
					"application/atom+xml;type=feed", getHrefBuilder()
							.buildArtifactsFeedHref(
									extendedArtifactDescriptor.getSdmName()));
			linkBean.setTitle(Messages.getString("FeedDispatcherParent.parentSdmFeedTitle"));
			linkBeans.add(linkBean);
		}

		List<ArtifactDescriptor> subDescriptors = getDerivedArtifacts(descriptor);

		// Only direct subtypes within the same model as this type get child links.
		for (ArtifactDescriptor artifactSubDescriptor : subDescriptors) {

			// only sub-SDM links within the same model are generated
			if (descriptor.getModelId().equals(
					artifactSubDescriptor.getModelId())) {
				final LinkBean linkBean = new LinkBean(
						"urn:hp.com:2009:02:systinet:platform:artifacts:child",
						"application/atom+xml;type=feed", getHrefBuilder()
								.buildArtifactsFeedHref(
										artifactSubDescriptor.getSdmName()));
				linkBean.setTitle(Messages.getString("FeedDispatcherParent.childSdmFeedTitle"));
				linkBeans.add(linkBean);
			}
		}
	}

	private List<ArtifactDescriptor> getDerivedArtifacts(
			ArtifactDescriptor superArtifactDesriptor) {
		List<ArtifactDescriptor> artifactDescriptors = getArtifactRegistry()
				.enumerateArtifactDescriptors();

		List<ArtifactDescriptor> retVal = new LinkedList<ArtifactDescriptor>();
		for (ArtifactDescriptor artifactDescriptor : artifactDescriptors) {
			// Only immediate subtypes match, since each type's extended descriptor is compared by
			// sdmName; a subtype of a subtype is not listed.
			if (artifactDescriptor.getExtendedArtifactDescriptor() != null
					&& artifactDescriptor.getExtendedArtifactDescriptor()
							.getSdmName().equals(
									superArtifactDesriptor.getSdmName())) {
				retVal.add(artifactDescriptor);
			}
		}

		return retVal;
	}

	private Map<ArtifactDescriptor, List<ArtifactBase>> groupArtifactsByType(
			List<ArtifactBase> artifacts) {

		Map<ArtifactDescriptor, List<ArtifactBase>> descriptor2artifact = new HashMap<ArtifactDescriptor, List<ArtifactBase>>();

		for (ArtifactBase artifact : artifacts) {
			ArtifactDescriptor artifactDescriptor = artifact
					.getArtifactDescriptor();

			List<ArtifactBase> artifactsOfType = descriptor2artifact.get(artifactDescriptor);
			if (artifactsOfType == null) {
				artifactsOfType = new LinkedList<ArtifactBase>();
				descriptor2artifact.put(artifactDescriptor, artifactsOfType);
			}
			artifactsOfType.add(artifact);
		}

		return descriptor2artifact;
	}

	protected Response addArtifact(RestContext request, String sdmName) {
		// The modification processor creates the artifact from the request body for the given
		// type.
		ArtifactBase newArtifact = getModificationActionProcessor().addArtifact(
				request, sdmName);

		EntryResourceCommand entryResourceCommand = createEntryResourceCmdForModificationOperationResponse(newArtifact);

		// The Location header uses https only when the request URI, converted to its response
		// form, starts with https.
		String bareUriStr = UriUtil.getUriWoutQueryString(request.getRequestURI(), true).toASCIIString();
		boolean secureHttp = getUriTransformer().requestUriToResponseUri(bareUriStr)
				.startsWith("https");

		Response response = getResponseBuilder().buildArtifactEntryResponse(
				request, newArtifact, entryResourceCommand);
		response.setHeader("Location", getRestLinkBuilder()
				.buildArtifactEntryHref(newArtifact, false, secureHttp, true, false));
		// Creation responds 201 with the new entry as the body.
		response.setStatusCode(HttpStatus.CREATED.getCode());
		return response;
	}

	protected Response purgeArtifact(ArtifactBase artifact) {
		// The artifact is purged before the response is built, and the response carries only a
		// content type and status 200.
		getModificationActionProcessor().purgeArtifact(artifact);
		Response response = new Response();
		response.setHeader("Content-Type", "application/atom+xml;type=entry");
		response.setStatusCode(HttpStatus.OK.getCode());
		return response;
	}

	protected boolean isRequestConditionMet(RestContext request,
			String sdmName, String httpETagHeader) {
		// With collection ETags off, every request counts as meeting its condition.
		if (!isCollectionETagsOn()) {
			return true;
		}
		// The header name is chosen by the caller, for example If-None-Match or If-Match.
		String httpCollectionEtag = request.getHttpHeader(httpETagHeader);
		if(httpCollectionEtag != null){
			// The value between the first pair of quotes is used; a header with no quote, such as
			// *, is compared as it is.
			String[] quoted = httpCollectionEtag.split("\"");
			httpCollectionEtag = quoted.length > 1 ? quoted[1] : httpCollectionEtag;
		}
		// A missing stored ETag triggers updateCollectionETag, but the local value stays null, so
		// this request still returns true.
		String feedEtag = getETagDao().getCollectionETag(sdmName);
		if(feedEtag == null){
			getETagDao().updateCollectionETag(sdmName);
		}
		// The method returns false only when both ETags are present and equal. For example, a
		// header of "abc" against stored abc gives false.
		if (httpCollectionEtag == null || feedEtag == null || !httpCollectionEtag.equals(feedEtag)) {
			return true;
		}
		return false;
	}

	protected Response buildFeedNotModifiedResponse(String sdmName) {
		Response response = buildFeedResponse(sdmName);
		// The 304 response carries the current collection ETag when ETags are on.
		response.setStatusCode(304);
		return response;
	}

	protected Response buildFeedPreconditionFailedResponse(String sdmName) {
		Response response = buildFeedResponse(sdmName);
		// The 412 response carries the same ETag header as the 304 response.
		response.setStatusCode(412);
		return response;
	}

	private Response buildFeedResponse(String sdmName) {
		Response response = new Response();
		// The stored collection ETag is quoted in the header, as in buildArtifactSdmFeedResponse.
		if (isCollectionETagsOn()) {
			String etag = getETagDao().getCollectionETag(sdmName);
			response.setHeader("ETag", "\"" + etag + "\"");
		}

		return response;
	}
	
	/**
	 * This self link has no query string, for callers that do not need paging parameters.
	 */
	protected LinkBean generateSelfLink(String selfHrefNoQs) {
		final LinkBean linkBean = new LinkBean(
				"self",
				"application/atom+xml;type=feed", selfHrefNoQs);
		linkBean.setTitle(Messages.getString("FeedDispatcherParent.feedSelfTitle"));
		return linkBean;
	}

	protected void generateSelfLink(String selfHrefNoQs,
			List<LinkBean> links, String queryStringEncoded,
			PagedResult pagedResult) {
		String qs;
		LinkBean linkBean;
		// start-index and page-size are always written into the query, so the self link shows the
		// effective values. For example, a request for page-size=1000 shows page-size=500 when the
		// hard limit is 500.
		qs = UriUtil.setQueryStringParam(queryStringEncoded, "start-index",
				String.valueOf(pagedResult.getStartIndex()));
		
		qs = UriUtil.setQueryStringParam(qs, "page-size",
				String.valueOf(pagedResult.getMaxResults()));
		
		linkBean = new LinkBean("self",
				"application/atom+xml;type=feed", selfHrefNoQs + "?" + qs);
		linkBean.setTitle(Messages.getString("FeedDispatcherParent.feedSelfTitle"));
		links.add(linkBean);
	}
}
