package com.hp.systinet.platform.rest.uri;

/**
 * A parsed platform REST URI.
 */
public interface PlatformRestUriRepresentation {

    enum UriType {
        /** an artifact URI of the old form, resolved by path */
        REST_OLD,
        /** an artifact URI under "artifact/" */
        REST_NEW_ARTIFACT,
        /** a location URI under "location/" */
        REST_NEW_LOCATION
    }

    /**
     * Tells how getPath is to be read: for REST_NEW_LOCATION the "location/" prefix is already
     * stripped.
     */
    UriType getUriType();

    /**
     * @return the path relative to the REST root, without a leading slash; for locations, the path after
     *         "location/"
     */
    String getPath();
}
