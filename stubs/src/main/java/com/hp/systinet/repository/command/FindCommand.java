// Stand-in for the repository server's API: a search for artifacts of a type and its subtypes.
package com.hp.systinet.repository.command;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

public class FindCommand {

    public enum SearchSystemModel { INCLUDE_SYSTEM_MODEL, NO_SYSTEM_MODEL }

    private final String sdmName;
    private ArtifactFilter filter;
    private ArtifactPartSelector artifactPartSelector = ArtifactPartSelector.ALL_PROPERTIES;
    private Pagination paging;
    private ArtifactOrderer order;
    private Date sliceTime;
    private boolean historical;
    private SearchSystemModel searchSystemModel = SearchSystemModel.INCLUDE_SYSTEM_MODEL;

    public FindCommand(String sdmName) {
        this.sdmName = sdmName;
    }

    public FindCommand(String sdmName, ArtifactFilter filter) {
        this.sdmName = sdmName;
        this.filter = filter;
    }

    public String getSdmName() {
        return sdmName;
    }

    public ArtifactFilter getFilter() {
        return filter;
    }

    public void setFilter(ArtifactFilter filter) {
        this.filter = filter;
    }

    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }

    public Pagination getPaging() {
        return paging;
    }

    public void setPaging(Pagination paging) {
        this.paging = paging;
    }

    public ArtifactOrderer getOrder() {
        return order;
    }

    public void setOrder(ArtifactOrderer order) {
        this.order = order;
    }

    public Date getSliceTime() {
        return sliceTime;
    }

    public void setSliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    public SearchSystemModel getSearchSystemModel() {
        return searchSystemModel;
    }

    public void setSearchSystemModel(SearchSystemModel searchSystemModel) {
        this.searchSystemModel = searchSystemModel;
    }
}
