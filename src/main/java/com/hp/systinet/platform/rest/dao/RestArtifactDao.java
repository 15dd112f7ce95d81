package com.hp.systinet.platform.rest.dao;

/**
 * Light-weight artifact look-ups for the REST layer.
 */
public interface RestArtifactDao {

    /**
     * @return the change time (epoch millis) of the given revision, or of the latest one when revision
     *         is null; null when there is no such artifact or revision
     */
    Long getArtifactLastChangeTimestamp(String uuid, Integer revision);

    /**
     * @return the UUID of the artifact of the given SDM type whose _restName is restName, or null
     */
    String getArtifactUuid(String sdmName, String restName);
}
