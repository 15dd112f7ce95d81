// Stand-in for the product's serialization module: an artifact's owner, ACL entries and default ACL entries.
package com.hp.systinet.platform.serialization.struct;

import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ArtifactSecurityHolder {

    private final String owner;
    private final List<PrincipalWithActions> actions;
    private final List<PrincipalWithActions> defaultActions;

    public ArtifactSecurityHolder(String owner, List<PrincipalWithActions> actions, List<PrincipalWithActions> defaultActions) {
        this.owner = owner;
        this.actions = actions == null ? new ArrayList<PrincipalWithActions>() : actions;
        this.defaultActions = defaultActions == null ? new ArrayList<PrincipalWithActions>() : defaultActions;
    }

    public String getOwner() {
        return owner;
    }

    public List<PrincipalWithActions> getActions() {
        return actions;
    }

    public List<PrincipalWithActions> getDefaultActions() {
        return defaultActions;
    }

    /** Entries and default entries combined, one entry per principal with the union of its actions. */
    public List<PrincipalWithActions> getMergedActions() {
        return merge(actions, defaultActions);
    }

    public static List<PrincipalWithActions> merge(List<PrincipalWithActions> base, List<PrincipalWithActions> added) {
        List<PrincipalWithActions> result = new ArrayList<PrincipalWithActions>();
        List<PrincipalWithActions> all = new ArrayList<PrincipalWithActions>(base);
        all.addAll(added);
        for (PrincipalWithActions entry : all) {
            int i = indexOf(result, entry);
            if (i < 0) {
                result.add(entry);
            } else {
                Set<Action> union = EnumSet.noneOf(Action.class);
                union.addAll(result.get(i).getActions());
                union.addAll(entry.getActions());
                result.set(i, new PrincipalWithActions(entry.getPrincipal(), entry.isGroup(), union));
            }
        }
        return result;
    }

    public static int indexOf(List<PrincipalWithActions> list, PrincipalWithActions entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).samePrincipal(entry)) {
                return i;
            }
        }
        return -1;
    }
}
