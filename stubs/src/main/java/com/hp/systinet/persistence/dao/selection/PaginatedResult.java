// Stand-in for the persistence module: one page of results with the total count.
package com.hp.systinet.persistence.dao.selection;

import java.util.List;

public class PaginatedResult<T> {

    private final List<T> records;
    private final long totalCount;
    private final Pagination pagination;

    public PaginatedResult(List<T> records, long totalCount, Pagination pagination) {
        this.records = records;
        this.totalCount = totalCount;
        this.pagination = pagination;
    }

    public List<T> getRecords() {
        return records;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
