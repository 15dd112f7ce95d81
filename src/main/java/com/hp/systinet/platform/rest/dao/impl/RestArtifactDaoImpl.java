/*
 * Answers two artifact look-ups by calling the repository service with commands that select no
 * properties: a change time by UUID and optional revision, and a UUID by SDM type and _restName.
 * Both collaborators are injected through setters and must be set before either look-up runs.
 */
package com.hp.systinet.platform.rest.dao.impl;

import com.hp.systinet.platform.rest.dao.RestArtifactDao;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;

/**
 * Reads the REST look-ups straight from the repository service, loading no properties.
 */
public class RestArtifactDaoImpl implements RestArtifactDao {

    private RepositoryService repositoryService;
    private ValuesFactory valuesFactory;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    public Long getArtifactLastChangeTimestamp(String uuid, Integer revision) {
        // The UUID string becomes the repository's Uuid value through the values factory; the
        // revision is set on the command only when one is given.
        GetCommand getCommand = new GetCommand(valuesFactory.toUuid(uuid));
        if (revision != null) {
            getCommand.setRevisionNumber(revision);
        }
        getCommand.setArtifactPartSelector(ArtifactPartSelector.NO_PROPERTIES);
        ArtifactBase artifact = repositoryService.getArtifact(getCommand);
        if (artifact == null) {
            return null;
        }
        // When the change timestamp is absent the revision timestamp stands in; null comes back
        // only when both are absent, otherwise epoch milliseconds.
        Date changed = artifact.get_changeTimestamp();
        if (changed == null) {
            changed = artifact.get_revisionTimestamp();
        }
        return changed == null ? null : changed.getTime();
    }

    public String getArtifactUuid(String sdmName, String restName) {
        FindCommand findCommand = new FindCommand(sdmName, new PropertyFilter("_restName", restName));
        findCommand.setArtifactPartSelector(ArtifactPartSelector.NO_PROPERTIES);
        List<ArtifactBase> found = repositoryService.findArtifacts(findCommand);
        // With several matches the first one returned wins; a null or empty result gives null.
        return found == null || found.isEmpty() ? null : found.get(0).get_uuid().toString();
    }
}
