/*
 * Builds repository GetCommand and FindCommand objects from a request key that may be either a
 * UUID string or a rest name. The key is first parsed with ValuesFactory.toUuid. If that throws
 * IllegalArgumentException, the key is treated as a rest name: get commands resolve it through
 * ArtifactRestNameResolver, and find commands filter on _restName. Get commands then pass through
 * one shared helper that applies the optional revision number, revision date and part selector.
 * Collaborators are injected through setters and must be set before any builder method runs.
 * Unknown keys and bad revision numbers become PlatformRestException with REST error codes.
 */
package com.hp.systinet.platform.rest.shared;

import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.resolver.ArtifactRestNameResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

import org.hp.symphony.rest.RestErrorCodes;

/**
 * Responsible for creation of repository commands - or throwing appropriate {@link PlatformRestException}s on errors.
 */
public class RepoApiCommandFactory {

    /**
     * Shared selector limited to the description, name and _revisionCreator parts, for callers
     * that pass it as partSelector when only those parts are needed.
     */
    public static ArtifactPartSelector MINIMAL_ARTIFACT_PART_SELECTOR = new ArtifactPartSelector(new String[] {"description", "name", "_revisionCreator"});

    private RepositoryService repositoryService;

    private ValuesFactory valuesFactory;

    private ArtifactRestNameResolver restNameResolver;

    private ArtifactRegistry artifactRegistry;

    public void setRepositoryService(final RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setArtifactRegistry(final ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    public void setRestNameResolver(ArtifactRestNameResolver restNameResolver) {
        this.restNameResolver = restNameResolver;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public ValuesFactory getValuesFactory() {
        return valuesFactory;
    }

    public ArtifactRestNameResolver getRestNameResolver() {
        return restNameResolver;
    }

    public ArtifactRegistry getArtifactRegistry() {
        return artifactRegistry;
    }

    /**
     * Passes a null revision date, so only the revision number and the selector can be applied to
     * the command.
     */
    public GetCommand getGetCommandForArtifact(String documentFamily, String uuidOrFriendlyId, Integer revision, ArtifactPartSelector partSelector) {
        return getGetCommandForArtifact(documentFamily, uuidOrFriendlyId, null, revision, partSelector);
    }

    /**
     * Retrieves repository get command from key specified by user
     *
     * @param documentFamily name of the artifact in case of get by rest_name
     * @param uuid           uuid identifying artifact
     * @param revisionDate   revision date
     * @param revision       revision number
     * @return all retrievals needed
     * @throws PlatformRestException on wrong revision number
     */
    public GetCommand getGetCommandForArtifact(String documentFamily, Uuid uuid, Date revisionDate, Integer revision, ArtifactPartSelector partSelector) {
        // The UUID is used as given, with no rest-name lookup or existence check here; only
        // revision, date and selector are applied afterwards.
        GetCommand getCommand = new GetCommand(uuid);
        fillGetCommandForArtifact(revisionDate, revision, partSelector, getCommand);
        return getCommand;
    }

    /**
     * Retrieves repository get command from key specified by user
     *
     * @param documentFamily   name of the artifact in case of get by restName
     * @param uuidOrFriendlyId uuid or restName identifying artifact
     * @param revisionDate     revision date
     * @param revision         revision number
     * @return all retrievals needed
     * @throws PlatformRestException on non-existent / wrong key
     */
    public GetCommand getGetCommandForArtifact(String documentFamily, String uuidOrFriendlyId, Date revisionDate, Integer revision, ArtifactPartSelector partSelector) {
        GetCommand getCommand;

        // A key in UUID form builds the command directly; any other string, such as "myService",
        // makes toUuid throw and falls into the rest-name branch.
        try {
            Uuid uuid = getValuesFactory().toUuid(uuidOrFriendlyId);
            getCommand = new GetCommand(uuid);
        } catch (IllegalArgumentException exc) {
            // Looks the rest name up within the given document family; null means no artifact of
            // that family carries this name.
            Uuid uuid = getRestNameResolver().getArtifactUuid(documentFamily, uuidOrFriendlyId);
            if (uuid == null) {
                // The message argument joins family and key with a slash, so key "myService" in
                // family "service" is reported as "service/myService".
                throw new PlatformRestException(
                        new L10nPlatformRestCompat("artifact.not.found").arg(documentFamily + '/' + uuidOrFriendlyId),
                        RestErrorCodes.DOCUMENT_NOT_FOUND);
            }
            getCommand = new GetCommand(uuid);
        }
        // Runs only after the key has resolved, so an unknown key is reported before any
        // revision-number check.
        fillGetCommandForArtifact(revisionDate, revision, partSelector, getCommand);
        return getCommand;
    }


    /**
     * Each of the three values is applied only when non-null, so a null argument leaves the
     * GetCommand's own default for that setting.
     */
    private void fillGetCommandForArtifact(Date revisionDate, Integer revision, ArtifactPartSelector partSelector, GetCommand getCommand) {
        // allow request for infinitive loading of revision
        if (revision != null) {
            // Revision numbers start at 1: a value of 1 is accepted, while 0 or -3 is rejected
            // with CLIENT_ERROR before the command is touched.
            if (revision < 1) {
                throw new PlatformRestException(
                        new L10nPlatformRestCompat("invalid.revision.number").arg(revision),
                        RestErrorCodes.CLIENT_ERROR);
            }
            getCommand.setRevisionNumber(revision);
        }

        if (revisionDate != null) {
            getCommand.setRevisionDate(revisionDate);
        }

        if (partSelector != null) {
            getCommand.setArtifactPartSelector(partSelector);
        }
    }

    /**
     * Three cases: a UUID-form key filters on _uuid, any other non-null key filters on _restName,
     * and a null key finds every artifact of the family. Only the last two branches restrict the
     * system-model search.
     */
    public FindCommand getFindCommandForArtifact(String documentFamily, String uuidOrRestName, ArtifactPartSelector partSelector) {
        FindCommand findCommand;
        if (uuidOrRestName != null) {
            try {
                final Uuid uuid = getValuesFactory().toUuid(uuidOrRestName);
                findCommand = new FindCommand(documentFamily, new PropertyFilter("_uuid", uuid));
            } catch (IllegalArgumentException exc) {
                findCommand = new FindCommand(documentFamily, new PropertyFilter("_restName", uuidOrRestName));
                // The model check reads the SDM name already stored in the command, so it must run
                // after the command is constructed.
                setAppropriateFindCommandModel(findCommand);
            }
        } else {
            findCommand = new FindCommand(documentFamily);
            setAppropriateFindCommandModel(findCommand);
        }
        if (partSelector != null) {
            findCommand.setArtifactPartSelector(partSelector);
        }
        return findCommand;
    }

    private void setAppropriateFindCommandModel(FindCommand findCommand) {
        String sdmName = findCommand.getSdmName();
        // Looks up the descriptor of the command's artifact type; only types whose model id is
        // "sys" keep the default system-model search.
        final boolean system = artifactRegistry.getArtifactDescriptor(sdmName).getModelId().equals("sys");
        if (!system) findCommand.setSearchSystemModel(FindCommand.SearchSystemModel.NO_SYSTEM_MODEL);
    }
}
