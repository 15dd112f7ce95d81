// Stand-in for the repository server's API: taxonomies stored as taxonomyArtifact artifacts.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.List;

public interface TaxonomyService {

    /** The taxonomyArtifact holding the taxonomy with this key (its URI), null when unknown. */
    Uuid getTaxonomyArtifactUuid(String taxonomyKey);

    /** One entry per input category, in the same order: its parent category, or null. */
    List<Category> getParentCategories(List<Category> categories);
}
