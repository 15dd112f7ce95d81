/*
 * Builds absolute REST URLs for artifact entries, artifact and history feeds, comment feeds,
 * saved-search feeds and location resources. Most URLs are joined from four parts: a base URL
 * chosen by protocol, an endpoint path for plain or authenticated access, a space prefix that may
 * carry datetime, env and ws matrix parameters, and a resource path. The artifact part of the path
 * comes from the injected HrefBuilder. Location paths come from the artifact's location property
 * or a LocationPath and are URI-encoded here. When no protocol is given, the useHttps setting
 * decides; it is parsed once and then cached. All datetime values go through one shared GMT ISO
 * 8601 formatter under a lock.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.builders.RestLinkBuilder;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.location.EnvironmentTransformation;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.uri.UriEncoder;

/**
 * Helper methods for link building.
 * <p/>
 * Supports environment and datetime modifiers.
 * 
 */
public final class RestLinkBuilderImpl implements RestLinkBuilder {

    /**
     * SimpleDateFormat keeps mutable state and is shared here, so each format call locks it; see
     * formatIso8601.
     */
    public static SimpleDateFormat DATE_ISO8601_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // ISO 8601
    static {
        // GMT is set so that the literal 'Z' in the pattern matches the zone in which the fields
        // are printed; non-lenient mode governs parsing only.
        DATE_ISO8601_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        DATE_ISO8601_FORMAT.setLenient(false);
    }

    /**
     * getPrefixCommon and the LocationPath overload of getLocationPrefix both format through here,
     * giving text of the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by Z.
     */
    private static String formatIso8601( Date date )
    {
        synchronized ( DATE_ISO8601_FORMAT )
        {
            return DATE_ISO8601_FORMAT.format( date );
        }
    }

    // space is like namespace, where REST resources are
    private static String ARTIFACT_SPACE = "/artifact/";
    /**
     * Like ARTIFACT_SPACE, it starts and ends with a slash; the prefix builders rely on that
     * trailing slash to insert matrix parameters just before it.
     */
    private static String LOCATION_SPACE = "/location/";
    /**
     * Appended directly to the base URL, so saved-search feeds sit under /platform/rpc rather than
     * under the /platform/rest or /platform/restSecure endpoints.
     */
    private static String SAVED_SEARCH_SPACE = "/platform/rpc/savedSearch/";
    
    /**
     * Raw configuration text. isUseHttpsBoolean parses it once into useHttpsBoolean and keeps that
     * result, so setUseHttps must be called before the first href that relies on the default
     * protocol.
     */
    private String useHttps;
    private Boolean useHttpsBoolean;

    /**
     * Base URLs carrying no endpoint path: a base B with an unauthenticated artifact space yields
     * B/platform/rest/artifact/.
     */
    private String httpUrlBase;
    private String httpsUrlBase;

    private HrefBuilder hrefBuilder;

    public void setUseHttps( String useHttps )
    {
        this.useHttps = useHttps;
    }

    public void setHttpsUrlBase( String httpsUrlBase )
    {
        this.httpsUrlBase = httpsUrlBase;
    }

    public void setHttpUrlBase( String httpUrlBase )
    {
        this.httpUrlBase = httpUrlBase;
    }

    /**
     * Boolean.valueOf yields true only for the text true in any letter case, so a null or any
     * other value means plain HTTP.
     */
    protected boolean isUseHttpsBoolean()
    {
        if ( useHttpsBoolean == null )
        {
            useHttpsBoolean = Boolean.valueOf( useHttps );
        }
        return useHttpsBoolean;
    }

    public void setHrefBuilder( HrefBuilder hrefBuilder )
    {
        this.hrefBuilder = hrefBuilder;
    }

    public HrefBuilder getHrefBuilder()
    {
        return hrefBuilder;
    }

    /**
     * Builds artifact entry for target artifact, optionally with its revision.
     */
    public String buildArtifactEntryHref( ArtifactBase targetArtifact,
        boolean considerRevision, Boolean secureProtocol,
        boolean authenticatedEndpoint, boolean explicitAtomContentType )
    {
        // Passes no environment or datetime, so the entry sits under the bare /artifact/ space;
        // the revision is read from the artifact only when considerRevision is set.
        return buildArtifactEntryHref( targetArtifact.get_uuid(),
            targetArtifact.get_artifactSdmName(), null, null,
            considerRevision ? targetArtifact.get_revision() : null,
            secureProtocol, authenticatedEndpoint, explicitAtomContentType );
    }

    /**
     * Builds artifact entry for target artifact.
     */
    public String buildArtifactEntryHref( Uuid uuid, String sdmName,
        Integer revision, Boolean secureProtocol,
        boolean authenticatedEndpoint, boolean explicitAtomContentType )
    {
        return buildArtifactEntryHref( uuid, sdmName, null, null, revision,
            secureProtocol, authenticatedEndpoint, explicitAtomContentType );
    }

    /**
     * Builds artifact entry for target artifact with datetime
     */
    public String buildArtifactEntryHref( Uuid uuid, String sdmName,
        Date datetime, Boolean secureProtocol, boolean authenticatedEndpoint,
        boolean explicitAtomContentType )
    {
        // The timestamp becomes a ;datetime= matrix parameter on the space, and no revision is
        // added.
        return buildArtifactEntryHref( uuid, sdmName, null, datetime, null,
            secureProtocol, authenticatedEndpoint, explicitAtomContentType );
    }

    /**
     * Builds artifact entry with generalized arguments.
     */
    private String buildArtifactEntryHref( Uuid uuid, String sdmName,
        String environment, Date datetime, Integer revision,
        Boolean secureProtocol, boolean authenticatedEndpoint,
        boolean explicitAtomContentType )
    {
        // Validate.notNull throws IllegalArgumentException for a null sdmName; uuid is not checked
        // and is dereferenced by toString below.
        Validate.notNull( sdmName );
        // The space carries the datetime and environment modifiers, while the HrefBuilder supplies
        // the artifact path with any revision, e.g. sdmName/uuid;rev=3 from
        // ArtifactRelativeHrefBuilder when it considers the collection.
        String space = getArtifactPrefix( datetime, environment );
        String path =
            getHrefBuilder().buildArtifactHref( sdmName, uuid.toString(),
                revision );

        // The alt query parameter, holding the URI-encoded Atom media type, is added only when
        // explicitAtomContentType is set.
        return getUrlPrefix( secureProtocol, authenticatedEndpoint, space ) + path + ( explicitAtomContentType ? "?alt=" + UriUtil.uriEncode( "application/atom+xml" ) : "" );
    }

    /**
     * Builds artifact entry href within the generic artifactBase collection.
     */
    public String buildArtifactEntryHref( Uuid uuid, Integer revision,
        Boolean secureProtocol, boolean authenticatedEndpoint,
        boolean explicitAtomContentType )
    {
        // Uses the fixed collection name artifactBase in place of a specific SDM name.
        return buildArtifactEntryHref( uuid, "artifactBase", revision,
            secureProtocol, authenticatedEndpoint, explicitAtomContentType );
    }

    /**
     * Builds Artifact entry data href inclusive env and revision concerns.
     */
    public String buildArtifactEntryDataHref( ArtifactBase targetArtifact,
        String environment, boolean considerRevision, Boolean secureProtocol,
        boolean authenticateEndpoint )
    {
        // Passes false for the Atom flag so that /data is appended to the path itself rather than
        // after a ?alt= query string.
        return buildArtifactEntryHref( targetArtifact.get_uuid(),
            targetArtifact.get_artifactSdmName(), environment, null,
            considerRevision ? targetArtifact.get_revision() : null,
            secureProtocol, authenticateEndpoint, false ) + "/data";

    }

    /**
     * A null secureProtocol falls back to the configured default. authenticatedEndpoint picks
     * /platform/restSecure over /platform/rest, and spacePrefix is appended unchanged.
     */
    private String getUrlPrefix( Boolean secureProtocol,
        boolean authenticatedEndpoint, String spacePrefix )
    {
        if ( secureProtocol == null )
        {
            secureProtocol = Boolean.valueOf( isUseHttpsBoolean() );
        }
        return ( secureProtocol ? httpsUrlBase : httpUrlBase ) +
            ( authenticatedEndpoint ? "/platform/restSecure" : "/platform/rest" ) +
            spacePrefix;
    }

    /**
     * Builds all artifacts feed.
     */
    public String buildArtifactFeedHref( String sdmName, Boolean secureProtocol,
        boolean authenticatedEndpoint, boolean explicitAtomContentType )
    {
        // A whole-collection feed: sdmName is appended as given, without the HrefBuilder or any
        // encoding.
        return getUrlPrefix( secureProtocol, authenticatedEndpoint, ARTIFACT_SPACE ) + sdmName + 
        		(explicitAtomContentType ? "?alt=" + UriUtil.uriEncode("application/atom+xml") : "");
    }

    /**
     * Builds history feed of the artifact.
     */
    public String buildArtifactFeedHref( Uuid uuid, String sdmName,
        Boolean secureProtocol, boolean authenticatedEndpoint, boolean explicitAtomContentType )
    {
        Validate.notNull( sdmName );
        // The artifact path is asked for without a revision, and /history plus the optional alt
        // parameter follow it.
        String path =
            getHrefBuilder().buildArtifactHref( sdmName,
                uuid.toString(), null );
        return getUrlPrefix( secureProtocol, authenticatedEndpoint, ARTIFACT_SPACE ) +
            path + "/history" + (explicitAtomContentType ? "?alt=" + UriUtil.uriEncode("application/atom+xml") : "");
    }

    /**
     * Builds feed for artifact comments.
     */
    public String buildCommentsFeedHref( Uuid uuid, Boolean secureProtocol,
        boolean authenticatedEndpoint )
    {
        // Comments are addressed through the artifactBase collection, so no SDM name is needed;
        // the Atom alt parameter is always appended.
        String path =
            getHrefBuilder().buildArtifactHref( "artifactBase",
                uuid.toString(), null );
        return 
            getUrlPrefix( secureProtocol, authenticatedEndpoint, ARTIFACT_SPACE ) + path + "/comments" +
            "?alt=" + UriUtil.uriEncode("application/atom+xml");
    }
    
    /**
     * Builds the href for saved search feed with given <code>viewId</code>
     * @return fully qualified url
     */
    public String buildSavedSearchFeedHref(@NotNull String viewId, @NotNull Uuid uuid, @Nullable Boolean secureProtocol) {
    	// Uses the same null fallback as getUrlPrefix, but the base URL is used directly, with no
    	// /platform/rest endpoint path.
    	if (secureProtocol == null)
        {
            secureProtocol = Boolean.valueOf( isUseHttpsBoolean() );
        }
        String urlPrefix = (secureProtocol ? httpsUrlBase : httpUrlBase);
        urlPrefix += SAVED_SEARCH_SPACE;
        
        // The result is the base URL, /platform/rpc/savedSearch/, viewId, a slash and the uuid's
        // string form, then the Atom alt parameter; viewId is not encoded.
        return urlPrefix + viewId
            + "/" + uuid + "?alt=" + UriUtil.uriEncode("application/atom+xml");
    }

    /**
     * Create REST space for location entries with datetime, env and ws
     * modifiers taken from the location path.
     */
    private String getLocationPrefix( LocationPath locationPath )
    {
        StringBuffer ret = new StringBuffer();

        // The trailing slash is dropped so that matrix parameters attach to location, as in
        // /location;datetime=T;env=E;ws=W/, and the slash is restored at the end.
        ret.append( LOCATION_SPACE.replaceFirst( "/$", "" ) ); // cut last slash from the path

        // Path parameters are cast to Date and EnvironmentTransformation, so any other value type
        // stored under these keys throws ClassCastException.
        Date timeCut = (Date)locationPath.getPathParameter( "datetime" );
        if ( timeCut != null )
        {
            ret.append( ";" ).append( "datetime" ).append( "=" ).append( formatIso8601( timeCut ) );
        }

        EnvironmentTransformation env = (EnvironmentTransformation)locationPath.getPathParameter( "env" );
        if ( env != null )
        {
            // The env and ws values are escaped as matrix parameters. ws is written only when an
            // environment is present and has a workspace UUID string.
            ret.append( ";" ).append( "env" ).append( "=" ).append( UriEncoder.escapeMatrix( env.getEnvironment(), false ) );
            String wsUuidStr = env.getWsUuidStr();
            if ( wsUuidStr != null ) ret.append( ";" ).append( "ws" ).append( "=" ).append(
                UriEncoder.escapeMatrix( wsUuidStr, false ) );
        }

        ret.append( "/" );

        return ret.toString();
    }

    private String getLocationPrefix( Date timestamp, String environment )
    {
        return getPrefixCommon( LOCATION_SPACE, timestamp, environment );
    }

    private String getArtifactPrefix( Date timestamp, String environment )
    {
        return getPrefixCommon( ARTIFACT_SPACE, timestamp, environment );
    }

    /**
     * Inserts modifiers before the prefix's trailing slash, always datetime first: with both set,
     * /artifact/ becomes /artifact;datetime=T;env=E/, and with neither it is returned unchanged.
     */
    private String getPrefixCommon( String slashPrefixSlash, Date timestamp, String environment )
    {

        if ( timestamp == null && environment == null )
        {
            return slashPrefixSlash; // this space realm + slash
        }
        else if ( environment == null )
        {
            return slashPrefixSlash.replaceFirst( "/$", ";datetime=" +
                formatIso8601( timestamp ) + "/" );
        }
        else if ( timestamp == null )
        {
            return slashPrefixSlash.replaceFirst( "/$", ";env=" +
                environment + "/" );
        }
        else
        {
            return slashPrefixSlash.replaceFirst( "/$", ";datetime=" +
                formatIso8601( timestamp ) + ";env=" +
                environment + "/" );
        }
    }

    /**
     * Task: building location href for location artifact or location resource.
     */
    public String buildLocationHref( ArtifactBase targetArtifact,
        boolean datetimeCut, Boolean secureProtocol,
        boolean authenticateEndpoint, boolean parent )
    {
        // Delegates with no environment; datetimeCut then decides whether the artifact's revision
        // timestamp is used.
        return buildLocationHref( targetArtifact, null, datetimeCut,
            secureProtocol, authenticateEndpoint, parent );
    }
    
    /**
     * Builds root location REST URI with given <code>timestamp</code>.
     */
    public String buildLocationRootHref( Date timestamp, Boolean secureProtocol,
	    boolean authenticateEndpoint )
    {
        // The prefix alone, carrying a datetime modifier only when timestamp is non-null.
        return getUrlPrefix( secureProtocol, authenticateEndpoint, getLocationPrefix( timestamp, null ) );
    }

    /**
     * Task: building location href for location artifact or location resource.
     */
    public String buildLocationHref( ArtifactBase targetArtifact,
        String environment, boolean datetimeCut, Boolean secureProtocol,
        boolean authenticateEndpoint, boolean parent )
    {
        // The flag is turned here into the artifact's revision timestamp or null, so only the Date
        // overload builds the URL.
        return buildLocationHref( targetArtifact, environment,
            datetimeCut ? targetArtifact.get_revisionTimestamp() : null,
            secureProtocol, authenticateEndpoint, parent );
    }

    public String buildLocationHref( ArtifactBase targetArtifact,
        String environment, Date datetimeCut, Boolean secureProtocol,
        boolean authenticateEndpoint, boolean parent )
    {

        String space = getLocationPrefix( datetimeCut, environment );

        // Throws IllegalArgumentException when the location property was never loaded. A loaded
        // but null location instead makes the method return null below.
        Validate.isTrue( targetArtifact.isPropertyInitialized( "location" ) );
        String locationVal = targetArtifact.getStringProperty( "location" );
        if ( locationVal == null )
        {
            return null;
        }
        if ( parent ) {
            // The last path segment is dropped but its slash is kept: /a/b/c becomes /a/b/, while
            // /a/b/ stays /a/b/ because its last segment is empty.
            locationVal = locationVal.replaceFirst( "/[^/]*$", "/" );
        }

        // substring(1) assumes the location starts with a slash, which is dropped because the
        // space prefix already ends in one; /a/b/ gives the encoded a/b/.
        return getUrlPrefix( secureProtocol, authenticateEndpoint, space ) +
            UriUtil.uriEncodePath( locationVal.substring( 1 ) ); // cut first slash
    }

    public String buildLocationRootHref( Date timestamp, String environment,
        Boolean secureProtocol, boolean authenticateEndpoint )
    {
        // Like the timestamp-only overload, but also places ;env= after any ;datetime=.
        return getUrlPrefix( secureProtocol, authenticateEndpoint, getLocationPrefix( timestamp, environment ) );
    }
    
    /**
     * Task: like buildLocationHref(ArtifactBase, ...) but just from LocationPath
     */
    public String buildLocationHref( LocationPath locationPath, Boolean secureProtocol,
        boolean authenticateEndpoint, boolean parent )
    {
        
        // The modifiers, including ws, come from the LocationPath's own parameters instead of from
        // arguments.
        String space = getLocationPrefix( locationPath );

        String locationVal = locationPath.getPath().toString();
        if ( locationVal == null )
        {
            return null;
        }
        // Trims to the parent and removes the leading slash the same way as the ArtifactBase
        // overload.
        if ( parent ) {
            locationVal = locationVal.replaceFirst( "/[^/]*$", "/" );
        }

        return getUrlPrefix( secureProtocol, authenticateEndpoint, space ) +
            UriUtil.uriEncodePath( locationVal.substring( 1 ) ); // cut first slash
    }
    
}
