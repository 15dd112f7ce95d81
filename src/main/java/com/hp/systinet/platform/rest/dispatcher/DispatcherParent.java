/*
 * Serves as the shared base for REST dispatchers. Collaborators are injected through setters, and
 * the helper methods read them back through getters, so every setter a helper relies on must run
 * before that helper is called. Requests flow from the include and exclude query parameters into
 * an ArtifactPartSelector, then into a repository GetCommand that loads the artifact. HTTP
 * conditional headers are checked against the artifact's change timestamp and its stored ETag,
 * which produces 304, 412 or normal handling. generalModify chains loading, the revision check and
 * the If-Unmodified-Since/If-Match checks before it runs a caller-supplied modification.
 */
package com.hp.systinet.platform.rest.dispatcher;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.lang.Reference;
import com.hp.systinet.notification.NotificationApi;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.builders.PlatformRestUriTransformer;
import com.hp.systinet.platform.rest.builders.ResponseBuilder;
import com.hp.systinet.platform.rest.dao.RestArtifactDao;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.naming.RestNamingStrategy;
import com.hp.systinet.platform.rest.process.ModificationActionProcessor;
import com.hp.systinet.platform.rest.shared.RepoApiCommandFactory;
import com.hp.systinet.platform.rest.uri.PlatformRestUriFactory;
import com.hp.systinet.platform.rest.uri.PlatformRestUriParser;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

public class DispatcherParent extends RootDispatcher {

    /**
     * Shared by subclasses; here it only logs warnings for unrecognised include/exclude tokens,
     * which are skipped rather than rejected.
     */
    protected static final Logger log = Logger.getLogger(DispatcherParent.class);
    
    /**
     * Used both to format Last-Modified and as the first parse attempt; 'GMT' is a quoted literal,
     * so each formatter must also be set to the GMT zone for the text to be true.
     */
    static final String RFC1123_DATE ="EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    
    /**
     * Second parse attempt; the two-digit year is resolved by SimpleDateFormat's default century
     * rule.
     */
    static final String RFC850_DATE = "EEEE, dd-MMM-yy HH:mm:ss 'GMT'";
    
    /**
     * Last parse attempt, the layout with no comma and the year at the end.
     */
    static final String ASC_DATE = "EEE MMM d HH:mm:ss yyyy";
    
	public enum ConditionalRequestResponse {
		REQUEST_NOT_CONDITIONAL,
		REQUEST_CONDITIONAL_RESOURCE_DOES_NOT_EXIST,
		REQUEST_CONDITIONAL_RESOURCE_MODIFIED,
	    REQUEST_CONDITIONAL_RESOURCE_UNMODIFIED
	};
    
	private RepoApiCommandFactory repoApiCommandFactory;
    private ResponseBuilder responseBuilder;
    private RepositoryService repositoryService;
    private HrefBuilder hrefBuilder;

    private ArtifactRegistry artifactRegistry;

    /**
     * Fixed at construction and only exposed through the getter; the other collaborators are
     * mutable and injected later.
     */
    private final String pathParameterName;
    private PlatformRestUriParser platformRestUriParser;
    private PlatformRestUriFactory platformRestUriFactory;
    private RestNamingStrategy namingStrategy;
    private NotificationApi notificationApi;

    private RelationResolver relationResolver;
	private PlatformRestUriTransformer uriTransformer;
	private RestArtifactDao restArtifactDao;
	private ModificationActionProcessor modificationActionProcessor;
	/**
	 * Source of the per-artifact ETag strings that the conditional-request checks compare and, for
	 * If-None-Match, create on demand.
	 */
	private ETagDao eTagDao;

	
    /**
     * Only the path parameter name is set here; every other collaborator stays null until its
     * setter is called.
     */
    public DispatcherParent(String pathParameterName) {
        this.pathParameterName = pathParameterName;
    }

    public void setETagDao(ETagDao eTagDao) {
		this.eTagDao = eTagDao;
	}
    
    public ETagDao getETagDao() {
		return eTagDao;
	}
    public void setRestArtifactDao(RestArtifactDao restArtifactDao) {
		this.restArtifactDao = restArtifactDao;
	}
    
    public void setRelationResolver(RelationResolver relationResolver) {
		this.relationResolver = relationResolver;
	}

    public RelationResolver getRelationResolver() {
		return relationResolver;
	}
    
    public RestArtifactDao getRestArtifactDao() {
		return restArtifactDao;
	}
    
    public void setUriTransformer(PlatformRestUriTransformer platformRestUriTransformer) {
		this.uriTransformer = platformRestUriTransformer;
	}
    
    public PlatformRestUriTransformer getUriTransformer() {
		return uriTransformer;
	}
    
    public void setNotificationApi(NotificationApi notificationApi) {
        this.notificationApi = notificationApi;
    }

    public NotificationApi getNotificationApi() {
        return notificationApi;
    }

    public void setNamingStrategy(RestNamingStrategy namingStrategy) {
        this.namingStrategy = namingStrategy;
    }

    public RestNamingStrategy getNamingStrategy() {
        return namingStrategy;
    }


    public ArtifactRegistry getArtifactRegistry() {
        return artifactRegistry;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public RepoApiCommandFactory getRepoApiCommandFactory() {
        return repoApiCommandFactory;
    }

    
    public ResponseBuilder getResponseBuilder() {
		return responseBuilder;
	}

    public PlatformRestUriParser getPlatformRestUriParser() {
        return platformRestUriParser;
    }

    public PlatformRestUriFactory getPlatformRestUriFactory() {
        return platformRestUriFactory;
    }

    public String getPathParameterName() {
        return pathParameterName;
    }

    public void setRepoApiCommandFactory(RepoApiCommandFactory repoApiCommandFactory) {
		this.repoApiCommandFactory = repoApiCommandFactory;
	}

    
	public void setResponseBuilder(ResponseBuilder responseBuilder) {
		this.responseBuilder = responseBuilder;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public void setHrefBuilder(HrefBuilder hrefBuilder) {
		this.hrefBuilder = hrefBuilder;
	}

	public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
		this.artifactRegistry = artifactRegistry;
	}

	public void setPlatformRestUriParser(PlatformRestUriParser platformRestUriParser) {
		this.platformRestUriParser = platformRestUriParser;
	}

	public void setPlatformRestUriFactory(PlatformRestUriFactory platformRestUriFactory) {
		this.platformRestUriFactory = platformRestUriFactory;
	}


	public ModificationActionProcessor getModificationActionProcessor() {
        return modificationActionProcessor;
    }

    public void setModificationActionProcessor(ModificationActionProcessor actionProcessor) {
        this.modificationActionProcessor = actionProcessor;
    }

    
    /**
     * Converts the optional date-time text first, so a null string reaches the factory as a null
     * Date, meaning no point-in-time lookup.
     */
    protected GetCommand getGetCommandForArtifact(String sdmName, String uuidOrName, String datetimeStr, Integer revision, ArtifactPartSelector partSelector) {
    	Date dateTime = parseDateTime(datetimeStr);
		return getRepoApiCommandFactory().getGetCommandForArtifact(sdmName, uuidOrName, dateTime, revision, partSelector);
	}

	/**
	 * A null input short-circuits to null without touching the URI parser; parsing and any format
	 * errors are left to PlatformRestUriParser.
	 */
	protected Date parseDateTime(String datetimeStr) {
		Date dateTime = null;
		if (datetimeStr!=null) {
			dateTime = getPlatformRestUriParser().getDateTime(datetimeStr);
		}
		return dateTime;
	}

	
    
    /**
     * Only the presence of the "inline-content" parameter counts, not its value.
     */
    protected final boolean isInlineContent(RestContext request) {
        return request.isParameter("inline-content");
    }

    /**
     * Gathers property names from filter tokens into a set, so duplicates collapse. The keywords
     * multiple, single, relation and all add every property matching that filter, "p.x" adds x if
     * the descriptor defines it, and anything else is logged and ignored. For include the names
     * are merged into the initial selector; for exclude they are removed from the initial
     * selector's resolved names, e.g. initial ALL with exclude "relation" gives all property names
     * minus relationships.
     */
    protected static ArtifactPartSelector completeArtifactPartSelectorFor(List<String> params, boolean include, ArtifactDescriptor artifactDescriptor, ArtifactPartSelector initialArtifactPartSelector) {
    	Set<String> propertyNames = new HashSet<String>();
    	for (String param : params) {
            // Trimming lets list entries with surrounding whitespace still match the keywords and
            // the "p." prefix.
            param = param.trim();
            if ("multiple".equals(param)) {
                filterPropertyDescriptorList(artifactDescriptor.enumerateProperties(), propertyNames, FILTER_PROPERTY_MULTIPLE);
            } else if ("single".equals(param)) {
            	filterPropertyDescriptorList(artifactDescriptor.enumerateProperties(), propertyNames, FILTER_PROPERTY_SINGLE);
            } else if ("relation".equals(param)) {
            	filterPropertyDescriptorList(artifactDescriptor.enumerateProperties(), propertyNames, FILTER_PROPERTY_RELATIONSHIP);
            } else if ("all".equals(param)) {
                filterPropertyDescriptorList(artifactDescriptor.enumerateProperties(), propertyNames, FILTER_PROPERTY_ALL);
            } else if (param.startsWith("p.")) {
                // Strips the prefix, e.g. "p.name" gives "name", which is then checked against the
                // descriptor.
                String propertyName = getSdmName(param);
                if (artifactDescriptor.isPropertyDefined(propertyName)) {
                    propertyNames.add(propertyName);
                } else {
                    log.warn("unknown property '" + propertyName + "' in " + (include ? "include" : "exclude") + " filter ignored");
                }
            } else
                log.warn("unknown value '" + param + "' in " + (include ? "include" : "exclude") + " filter ignored");
    	}
    	// Include widens the selector it was given, while exclude builds a new selector from an
    	// explicit name list.
    	if (include) {
    	    return initialArtifactPartSelector.merge(new ArtifactPartSelector(new ArrayList<String>(propertyNames)));
    	} else {
    	    // removeAll below mutates this returned list, so it must be a modifiable list.
    	    List<String> propertiesNames = initialArtifactPartSelector.evaluatePropertiesNames(artifactDescriptor);
            propertiesNames.removeAll(propertyNames);
    		return new ArtifactPartSelector(propertiesNames);
    	}
	}

	/**
	 * Validate.isTrue throws IllegalArgumentException when the prefix is absent; "p." alone yields
	 * an empty name.
	 */
	protected static String getSdmName(String pDotParameterValue) {
        Validate.isTrue(pDotParameterValue.startsWith("p."));
        return pDotParameterValue.substring(2);
    }

    //----------------------------------------------------------------
    // Filtering according to properties cardinality and type (normal prop. vs. relationships etc.)

    protected interface PropertyDescriptorFilter {
        /**
         * Decides whether a descriptor's SDM name is added to the target set.
         */
        boolean isAllowed(PropertyDescriptor p);
    }

    /**
     * Appends to targetProperties without clearing it, so repeated calls accumulate names across
     * several filter keywords; the source list is only read.
     */
    protected static void filterPropertyDescriptorList(List<PropertyDescriptor> sourcePropertyDescriptors,
                                                 Set<String> targetProperties, PropertyDescriptorFilter filter) {
        for (Iterator<PropertyDescriptor> iterator = sourcePropertyDescriptors.iterator();  iterator.hasNext();) {
            PropertyDescriptor propertyDescriptor = iterator.next();
            if (filter.isAllowed(propertyDescriptor)) {
                targetProperties.add(propertyDescriptor.getSdmName());
            }
        }
    }

    /**
     * Properties whose cardinality allows many values.
     */
    protected static final PropertyDescriptorFilter FILTER_PROPERTY_MULTIPLE = new PropertyDescriptorFilter() {
        public boolean isAllowed(PropertyDescriptor p) {
            return p.getPropertyCardinality().isMultiple();
        }
    };

    /**
     * Relationship properties, chosen regardless of cardinality, so they can overlap with the
     * single or multiple results.
     */
    protected static final PropertyDescriptorFilter FILTER_PROPERTY_RELATIONSHIP = new PropertyDescriptorFilter() {
        public boolean isAllowed(PropertyDescriptor p) {
            return p.isRelationship();
        }
    };

    /**
     * The exact complement of FILTER_PROPERTY_MULTIPLE, so "single" plus "multiple" together cover
     * every property.
     */
    protected static final PropertyDescriptorFilter FILTER_PROPERTY_SINGLE = new PropertyDescriptorFilter() {
        public boolean isAllowed(PropertyDescriptor p) {
            return !p.getPropertyCardinality().isMultiple();
        }
    };

    /**
     * Accepts every descriptor, giving the same names as the keyword "all".
     */
    protected static final PropertyDescriptorFilter FILTER_PROPERTY_ALL = new PropertyDescriptorFilter() {
        public boolean isAllowed(PropertyDescriptor p) {
            return true;
        }
    };

    /**
     * Every "include" parameter value is split into tokens; see parseCommaSeparatedStringValues
     * for the empty cases.
     */
    protected static List<String> parseInclude(RestContext request) {
        return parseCommaSeparatedStringValues(request.getParameterValues("include"));
    }

    protected static List<String> parseExclude(RestContext request) {
    	return parseCommaSeparatedStringValues(request.getParameterValues("exclude"));
    }

    /**
     * Splits on commas and spaces; runs of delimiters give no empty tokens, so "p.name, all" gives
     * ["p.name", "all"]. If the first value is null or empty, the whole parameter counts as absent
     * and later values are not read. The empty result is Collections.emptyList, which is
     * immutable.
     */
    private static List<String> parseCommaSeparatedStringValues(String[] values) {
    	if (values==null || values.length<1 || values[0]==null || values[0].length()==0) return Collections.<String>emptyList();
		List<String> retVal = new LinkedList<String>();
		for (String val : values) {
			StringTokenizer tokenizer = new StringTokenizer(val, ", ");
			while (tokenizer.hasMoreTokens()) {
				retVal.add(tokenizer.nextToken());
			}
		}
        return retVal;
	}

    /**
     * Reads both parameters from the request and then applies the list-based overload.
     */
    protected static ArtifactPartSelector getIncludeExcludeArtifactPartSelector(RestContext request, ArtifactDescriptor artifactDescriptor, boolean completeWithMinimalPartSelector) {
    	List<String> exclude = parseExclude(request);
    	List<String> include = parseInclude(request);
    	return getIncludeExcludeArtifactPartSelector(exclude, include, artifactDescriptor, completeWithMinimalPartSelector);
    }

    /**
     * Starts from ALL_PROPERTIES and applies include only after a non-empty exclude, so an
     * include-only request still selects every property. For example,
     * exclude=relation&include=p.owner gives all non-relationship properties plus owner.
     */
    protected static ArtifactPartSelector getIncludeExcludeArtifactPartSelector(List<String> exclude, List<String> include, ArtifactDescriptor artifactDescriptor, boolean completeWithMinimalPartSelector) {
    	ArtifactPartSelector artifactPartSelector = ArtifactPartSelector.ALL_PROPERTIES;
    	if (exclude!=null && !exclude.isEmpty()) {
    		artifactPartSelector = completeArtifactPartSelectorFor(exclude, false, artifactDescriptor, artifactPartSelector);
    		if (include!=null && !include.isEmpty()) {
    			artifactPartSelector =  completeArtifactPartSelectorFor(include, true, artifactDescriptor, artifactPartSelector);
    		}
    	}
    	if (completeWithMinimalPartSelector) {
    		// Guarantees that the factory's minimal selector survives any exclusion when the
    		// caller asks for it.
    		artifactPartSelector = ensureArtifactPartSelectorContains(artifactPartSelector, RepoApiCommandFactory.MINIMAL_ARTIFACT_PART_SELECTOR);
    	}
    	// Resolves the selector into an explicit name list for this descriptor, so the result
    	// never carries a sentinel such as ALL_PROPERTIES.
    	return new ArtifactPartSelector(artifactPartSelector.evaluatePropertiesNames(artifactDescriptor));
    }

    
    /**
     * Returns a selector covering at least toBeContainedAtLeast; apart from the two shortcuts the
     * result is a merge of both.
     */
    protected static ArtifactPartSelector ensureArtifactPartSelectorContains(ArtifactPartSelector artifactPartSelector, ArtifactPartSelector toBeContainedAtLeast) {
		// nothing is contained in null set
		if (artifactPartSelector == null) return toBeContainedAtLeast;
		// the same selector already contains itself
		if (artifactPartSelector == toBeContainedAtLeast) return artifactPartSelector;
		return artifactPartSelector.merge(toBeContainedAtLeast);
	}

    /**
     * Configures the response entry for a just-modified artifact: content inline, date-time pinned
     * to its latest change timestamp, no explicit revision, and every property serialized.
     */
    protected EntryResourceCommand createEntryResourceCmdForModificationOperationResponse(ArtifactBase updatedArtifact) {
		EntryResourceCommand entryResourceCommand = new EntryResourceCommand(getHrefBuilder(), true, false);
		entryResourceCommand.setInlineContent(true);
		entryResourceCommand.setExplicitDatetime(updatedArtifact.get_changeTimestamp()); // explicit date-time of the last change
		entryResourceCommand.setExplicitRevision(false); // no explicit revision
		entryResourceCommand.setPartsToSerialize(ArtifactPartSelector.ALL_PROPERTIES); // all properties
		return entryResourceCommand;
	}

    /**
     * Applies both If-Modified-Since and If-None-Match.
     */
    protected boolean isArtifactModifiedSince(RestContext request, ArtifactBase artifact, Reference<String> eTagHolder) {
    	return isArtifactModifiedSince(request, artifact, eTagHolder, false, false);
	}
    
    /**
     * True means a full response is due; false means the client's copy is current (a 304
     * candidate). Either ignore flag drops that header from the check. A missing stored ETag is
     * created through the DAO first, so eTagHolder always receives a value once any header is
     * present.
     */
    protected boolean isArtifactModifiedSince(RestContext request, ArtifactBase artifact, Reference<String> eTagHolder, boolean ignoreIfModifiedSince, boolean ignoreETag) {
    	Date httpModifiedSince = null;
    	if (!ignoreIfModifiedSince) {
    		httpModifiedSince = getDateFromHttp(request.getHttpHeader("If-Modified-Since"));
    	}
    	String httpEtag = null;
    	if (!ignoreETag) {
    		httpEtag = request.getHttpHeader("If-None-Match");
    	}
		// Returns before any DAO access, so with no conditional headers eTagHolder is left
		// untouched.
		if (httpModifiedSince==null && httpEtag==null) return true;
		if (httpEtag!=null) httpEtag = getETagValue(httpEtag);
		// Truncated to whole seconds: a header of 10:00:00 against a change at 10:00:00.750 is not
		// earlier, so the date test reports unmodified.
		Date artifactLastModified = getArtifactLastUpdatedInSeconds(artifact);
		String artifactEtag = getETagDao().getArtifactETag(artifact.get_uuid());
		if (artifactEtag == null) {
		    artifactEtag = getETagDao().updateArtifactETag(artifact.get_uuid());
		}
		if (eTagHolder!=null) eTagHolder.setValue(artifactEtag);
    	// When both headers are present, either one showing a change is enough to report modified.
    	if (httpModifiedSince!=null && httpModifiedSince.compareTo(artifactLastModified)<0) return true;
    	if (httpEtag!=null && !(httpEtag.equals(artifactEtag))) return true;
        return false;
	}

	/**
	 * Takes the text between the first pair of double quotes: "\"abc\"" splits into ["", "abc"]
	 * and gives abc, and W/"abc" also gives abc. Unquoted values, "*" or lists such as "\"a\",
	 * \"b\"" (four parts) are rejected as client errors.
	 */
	private String getETagValue(String httpEtag) {
		String[] eTagArray  = httpEtag.split("\"");
		if (eTagArray.length != 2) {
		    throw new PlatformRestException(
		            new L10nPlatformRestCompat("wrong.etag.format")
		                    .arg(httpEtag),
		            RestErrorCodes.CLIENT_ERROR);
		}
		return eTagArray[1];
	}

	/**
	 * True when neither header is present or both hold. It is false if the artifact changed after
	 * the If-Unmodified-Since second or the If-Match tag differs. No ETag is created here, so a
	 * missing stored tag never equals a supplied one.
	 */
	protected boolean isArtifactUnmodifiedSince(RestContext request, ArtifactBase artifact){
    	Date httpUnmodifiedSince = getDateFromHttp(request.getHttpHeader("If-Unmodified-Since"));
    	String httpEtag = request.getHttpHeader("If-Match");
		if (httpUnmodifiedSince==null && httpEtag==null) return true;
		if (httpEtag!=null) httpEtag = getETagValue(httpEtag);
    	if (httpUnmodifiedSince!=null && httpUnmodifiedSince.compareTo(getArtifactLastUpdatedInSeconds(artifact))<0) return false;
    	String artifactETag = getETagDao().getArtifactETag(artifact.get_uuid());
    	if (httpEtag!=null && !(httpEtag.equals(artifactETag))) return false;
        return true;
	}

	/**
	 * HTTP dates carry whole seconds, so milliseconds are dropped before comparing: 1234567 ms
	 * becomes 1234000 ms.
	 */
	protected Date getArtifactLastUpdatedInSeconds(ArtifactBase artifact) {
		Date artifactLastModified = artifact.get_changeTimestamp();
		artifactLastModified = new Date(artifactLastModified.getTime()/1000L*1000L);
		return artifactLastModified;
	}

	/**
	 * Loads the properties named by the selector into the given artifact instance.
	 */
	protected void fillArtifactWithProperties(ArtifactBase artifact, ArtifactPartSelector partSelector) {
		getRepositoryService().fetchArtifactProperties(artifact, partSelector);
	}
	
    /**
     * Loads only the artifact's base data, with NO_PROPERTIES as the selector.
     */
    protected ArtifactBase getArtifactMinimal(String sdmName, String uuidOrName, Integer revision, String datetimeStr, String domain, GetCommand[] _getCommand) {
		return getArtifactByParams(sdmName, uuidOrName, revision, datetimeStr, ArtifactPartSelector.NO_PROPERTIES, domain, _getCommand);
	}

	/**
	 * _getCommand acts as an optional out-parameter: when non-empty, its first slot receives the
	 * command that was built, so the caller can reuse it.
	 */
	protected ArtifactBase getArtifactByParams(
            String sdmName, String uuidOrName, Integer revision, String datetimeStr, ArtifactPartSelector partSelector,
            String domain, GetCommand[] _getCommand) {
        GetCommand getCommand = getGetCommandForArtifact(sdmName, uuidOrName, datetimeStr, revision, partSelector);
        if (_getCommand!=null && _getCommand.length>0) {
        	_getCommand[0] = getCommand;
        }
        // The "sdmName/uuidOrName" text is used only in the not-found message.
        return getArtifactByGetCommand(sdmName + "/" + uuidOrName, getCommand, domain);
    }

    /**
     * Never returns null: a missing artifact or a domain mismatch both throw DOCUMENT_NOT_FOUND,
     * and a null domain accepts any domain.
     */
    protected ArtifactBase getArtifactByGetCommand(String artifactIdentification, GetCommand getCommand, String domain) {
        ArtifactBase artifact = getRepositoryService().getArtifact(getCommand);
        if (artifact != null && (domain == null || artifact.get_domainId().equals(domain)))
            return artifact;
        else
            throw new PlatformRestException(
                    new L10nPlatformRestCompat("artifact.not.found").arg(artifactIdentification),
                    RestErrorCodes.DOCUMENT_NOT_FOUND);
    }

    
    /**
     * Sets status 304 and repeats the validators, so the client can keep its cached ETag and date.
     */
    protected static Response buildNotModifiedResponse(ArtifactBase artifact, String etag) {
    	Response response = new Response();
    	response = addETagHeaders(artifact, response, etag);
    	response.setStatusCode(304);
    	return response;
    }
    
	/**
	 * Last-Modified is written only for a non-null artifact; the ETag is wrapped in quotes, the
	 * form getETagValue expects back.
	 */
	protected static Response addETagHeaders(ArtifactBase artifact, Response response, String etag) {
		if (artifact!=null) {
			Date lastModified = artifact.get_changeTimestamp();
			response.setHeader("Last-Modified", getHttpDate(lastModified));
		}
		response.setHeader("ETag", "\"" + etag + "\"");
		return response;
	}

	/**
	 * A new formatter on each call, since SimpleDateFormat instances are not thread-safe; the
	 * output has second precision.
	 */
	protected static String getHttpDate(Date value) {
		SimpleDateFormat sdf = new SimpleDateFormat(RFC1123_DATE, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(value);
	}
	
    /**
     * Rejects any date-time, since only the current state can be modified, and then loads the
     * artifact with no properties from any domain. The modification runs only if the requested
     * revision, when given, matches the loaded one and the If-Unmodified-Since/If-Match checks
     * pass; otherwise the result is a 412 response.
     */
    protected Response generalModify(RestContext request, Integer revision, String datetimeStr, String sdmName, 
    		String uuidOrName, String httpOperation, ExecutableParametrized<Response, ArtifactBase> modificationOperation) {
    	if (datetimeStr!=null) {
    		throw new PlatformRestException(
                    new L10nPlatformRestCompat("modification.with.datetime.pointless").arg(httpOperation),
                    RestErrorCodes.CLIENT_ERROR);
    	}
    	// The latest revision is fetched, so a requested older revision fails the check below.
    	ArtifactBase artifact = getArtifactMinimal(sdmName, uuidOrName, null, datetimeStr, null, null);
    	if (artifact==null) {
    		throw new PlatformRestException(
                    new L10nPlatformRestCompat("artifact.not.found").arg(sdmName + "/" + uuidOrName),
                    RestErrorCodes.DOCUMENT_NOT_FOUND);
    	}
    	// we are modifying the latest revision of artifact - either don't specify revision or specify latest
    	if ( (revision==null || artifact.get_revision()==revision) && isArtifactUnmodifiedSince(request, artifact) ) {
	        // The operation receives the artifact with no properties loaded, and its Response is
	        // returned unchanged.
	        return modificationOperation.execute(artifact);
    	} else return buildPreconditionFailedResponse();
	}

	/**
	 * A bare 412 with no headers or body.
	 */
	protected static Response buildPreconditionFailedResponse() {
		Response response = new Response();
		response.setStatusCode(412);
		return response;
	}
	
	/**
	 * Tries the three HTTP date layouts in order and returns the first that parses, always in GMT.
	 * SimpleDateFormat parsing is lenient by default and ignores trailing text after a match.
	 */
	protected static Date getDateFromHttp(String value) {
		if (value==null) {
			return null;
		} else {
			// HTTP1.1 requires us to parse three formats:
			// rfc1123, rfc850 and Unix C library date formatting
			try { // rfc1123
				SimpleDateFormat sdf = new SimpleDateFormat(RFC1123_DATE, Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				return sdf.parse(value);
			} catch (ParseException e) {
				// ignore failed attempts
			}
			try { // rfc850
				SimpleDateFormat sdf = new SimpleDateFormat(RFC850_DATE, Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				return sdf.parse(value);
			} catch (ParseException e) {
				// ignore failed attempts
			}
			try { // Unix C library date formatting
				SimpleDateFormat sdf = new SimpleDateFormat(ASC_DATE, Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				return sdf.parse(value);
			} catch (ParseException e) {
				// ignore failed attempts
			}
			// An unparseable value is treated exactly like an absent header, which makes that
			// condition drop out of the checks.
			return null;
		}
	}
    

}
