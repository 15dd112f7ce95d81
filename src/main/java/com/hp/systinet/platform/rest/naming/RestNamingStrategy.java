package com.hp.systinet.platform.rest.naming;

/**
 * Names REST collections.
 */
public interface RestNamingStrategy {

    /**
     * @return the title of the feed of artifacts of the given SDM type
     */
    String getNameForRestFeed(String artifactSdmName);
}
