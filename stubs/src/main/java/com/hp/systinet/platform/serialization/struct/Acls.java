// Stand-in for the product's serialization module: an ACL document, the security holder plus the caller's effective actions.
package com.hp.systinet.platform.serialization.struct;

import com.hp.systinet.security.acl.Action;

import java.util.List;

public class Acls {

    private final ArtifactSecurityHolder holder;
    private final List<Action> effectiveActions;

    public Acls(ArtifactSecurityHolder holder, List<Action> effectiveActions) {
        this.holder = holder;
        this.effectiveActions = effectiveActions;
    }

    public ArtifactSecurityHolder getHolder() {
        return holder;
    }

    public List<Action> getEffectiveActions() {
        return effectiveActions;
    }
}
