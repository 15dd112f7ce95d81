package com.hp.systinet.platform.rest.uri;

/**
 * Factory of platform REST URIs; it has no members the module uses yet.
 */
public interface PlatformRestUriFactory {
}
