// Stand-in for the repository server's implementation: artifact ACLs held in memory.
package com.hp.systinet.repository.memory;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.serialization.struct.ArtifactSecurityHolder;
import com.hp.systinet.repository.RepositoryAcl;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every artifact has the same default ACL (the group "everyone" may read) and its own ACL entries.
 * The owner has every right; others have the union of the entries naming them or "everyone".
 */
public class InMemoryRepositoryAcl implements RepositoryAcl {

    private static final String EVERYONE = "everyone";

    private static final List<PrincipalWithActions> DEFAULT_ACL =
        Collections.singletonList(new PrincipalWithActions(EVERYONE, true, EnumSet.of(Action.READ)));

    private final Map<Uuid, List<PrincipalWithActions>> acls = new HashMap<Uuid, List<PrincipalWithActions>>();

    private MemoryRepository repository;

    public void setRepository(MemoryRepository repository) {
        this.repository = repository;
    }

    public void changeDataOwnership(Uuid uuid, String owner) {
        repository.setOwner(uuid, owner);
    }

    public synchronized void addAcl(Uuid uuid, List<PrincipalWithActions> entries) {
        checkCaller();
        acls.put(uuid, ArtifactSecurityHolder.merge(acl(uuid), entries));
    }

    /** Takes the listed actions away from each listed principal (all of them when none are listed). */
    public synchronized void removeAcl(Uuid uuid, List<PrincipalWithActions> entries) {
        checkCaller();
        List<PrincipalWithActions> acl = new ArrayList<PrincipalWithActions>(acl(uuid));
        for (PrincipalWithActions removed : entries) {
            int i = ArtifactSecurityHolder.indexOf(acl, removed);
            if (i >= 0) {
                Set<Action> left = EnumSet.noneOf(Action.class);
                if (!removed.getActions().isEmpty()) {
                    left.addAll(acl.get(i).getActions());
                    left.removeAll(removed.getActions());
                }
                if (left.isEmpty()) {
                    acl.remove(i);
                } else {
                    acl.set(i, new PrincipalWithActions(removed.getPrincipal(), removed.isGroup(), left));
                }
            }
        }
        acls.put(uuid, acl);
    }

    public synchronized void updateAcl(Uuid uuid, List<PrincipalWithActions> entries) {
        checkCaller();
        acls.put(uuid, ArtifactSecurityHolder.merge(entries, Collections.<PrincipalWithActions>emptyList()));
    }

    public synchronized List<Action> getEffectiveActions(Uuid uuid) {
        String user = Caller.get();
        ArtifactBase artifact = repository.getArtifact(uuid);
        if (user != null && artifact != null && user.equals(artifact.get_owner())) {
            return new ArrayList<Action>(Arrays.asList(Action.values()));
        }
        Set<Action> actions = EnumSet.noneOf(Action.class);
        for (PrincipalWithActions entry : ArtifactSecurityHolder.merge(acl(uuid), DEFAULT_ACL)) {
            if (entry.isGroup() ? EVERYONE.equals(entry.getPrincipal()) : entry.getPrincipal().equals(user)) {
                actions.addAll(entry.getActions());
            }
        }
        return new ArrayList<Action>(actions);
    }

    public synchronized Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(Uuid uuid) {
        return new Pair<List<PrincipalWithActions>, List<PrincipalWithActions>>(
            new ArrayList<PrincipalWithActions>(DEFAULT_ACL), new ArrayList<PrincipalWithActions>(acl(uuid)));
    }

    /** Anonymous callers cannot change ACLs, as with any other repository change. */
    private static void checkCaller() {
        if (Caller.get() == null) {
            throw new AccessControlException("anonymous users cannot change ACLs");
        }
    }

    private List<PrincipalWithActions> acl(Uuid uuid) {
        List<PrincipalWithActions> acl = acls.get(uuid);
        return acl == null ? Collections.<PrincipalWithActions>emptyList() : acl;
    }
}
