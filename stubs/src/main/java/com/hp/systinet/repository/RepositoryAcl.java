// Stand-in for the repository server's API: access control lists of artifacts.
package com.hp.systinet.repository;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.List;

public interface RepositoryAcl {

    void changeDataOwnership(Uuid uuid, String owner);

    void addAcl(Uuid uuid, List<PrincipalWithActions> entries);

    void removeAcl(Uuid uuid, List<PrincipalWithActions> entries);

    /** Replaces the non-default ACL. */
    void updateAcl(Uuid uuid, List<PrincipalWithActions> entries);

    /** The current caller's rights on the artifact. */
    List<Action> getEffectiveActions(Uuid uuid);

    /** First: the default ACL, second: the non-default ACL. */
    Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(Uuid uuid);
}
