// Stand-in for the product's security module: an ACL entry, a principal (user or group) with its rights.
package com.hp.systinet.security.acl;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public class PrincipalWithActions {

    private final String principal;
    private final boolean group;
    private final Set<Action> actions;

    public PrincipalWithActions(String principal, boolean group, Collection<Action> actions) {
        this.principal = principal;
        this.group = group;
        this.actions = actions.isEmpty() ? EnumSet.noneOf(Action.class) : EnumSet.copyOf(actions);
    }

    public String getPrincipal() {
        return principal;
    }

    public boolean isGroup() {
        return group;
    }

    public Set<Action> getActions() {
        return actions;
    }

    public boolean samePrincipal(PrincipalWithActions other) {
        return principal.equals(other.principal) && group == other.group;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PrincipalWithActions)) {
            return false;
        }
        PrincipalWithActions other = (PrincipalWithActions) o;
        return samePrincipal(other) && actions.equals(other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(principal, group, actions);
    }

    @Override
    public String toString() {
        return (group ? "group:" : "user:") + principal + actions;
    }
}
