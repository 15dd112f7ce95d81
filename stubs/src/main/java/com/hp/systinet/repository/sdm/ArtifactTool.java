// Stand-in for the repository server's API: helpers over artifacts and relations.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.generated.propertygroups.RestPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.Relation;

public interface ArtifactTool {

    RestPropertiesGroup asRestProperties(ArtifactBase artifact);

    /** The rest name of the relation's target, or null when the target is unknown. */
    String getTargetArtifactRestName(Relation relation);
}
