// Stand-in for the product's saved-search module: runs "artifacts of a type (and subtypes) whose property is like a value" on the repository.
package com.hp.systinet.sc.search.memory;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ByPropertyArtifactOrderer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.sc.datasource.DataSource;
import com.hp.systinet.sc.datasource.PagingMetadata;
import com.hp.systinet.sc.datasource.Paginator;
import com.hp.systinet.sc.datasource.ResultRow;
import com.hp.systinet.sc.datasource.ResultSet;

import java.util.ArrayList;
import java.util.List;

public class ArtifactSearchDataSource implements DataSource {

    private final RepositoryService repositoryService;
    private final String sdmName;
    private final String property;
    private final String value;

    /** value is matched case-insensitively, with % and _ as wildcards. */
    public ArtifactSearchDataSource(RepositoryService repositoryService, String sdmName, String property, String value) {
        this.repositoryService = repositoryService;
        this.sdmName = sdmName;
        this.property = property;
        this.value = value;
    }

    public ResultSet getResult(Paginator paginator) {
        FindCommand find = new FindCommand(sdmName, new PropertyFilter(property, value, PropertyFilter.Operator.ILIKE)
                .combineAnd(new PropertyFilter("_deleted", Boolean.FALSE)));
        find.setOrder(new ByPropertyArtifactOrderer("name", ArtifactOrderer.OrderDirection.ASCENDING));
        List<ArtifactBase> found = repositoryService.findArtifacts(find);
        int from = Math.min(Math.max(paginator.getFirst(), 0), found.size());
        int to = Math.min(from + Math.max(paginator.getCount(), 0), found.size());
        List<ResultRow> rows = new ArrayList<ResultRow>(to - from);
        for (ArtifactBase artifact : found.subList(from, to)) {
            ResultRow row = new ResultRow();
            row.put("uuid", artifact.get_uuid());
            row.put("name", artifact.getName());
            rows.add(row);
        }
        return new ResultSet(rows, new PagingMetadata(found.size()));
    }
}
