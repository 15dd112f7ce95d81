// Stand-in for the product's datasource module: paging facts of a result set.
package com.hp.systinet.sc.datasource;

public class PagingMetadata {

    private final long totalCount;

    public PagingMetadata(long totalCount) {
        this.totalCount = totalCount;
    }

    /** Number of rows of the whole query, not only of the returned window. */
    public long getTotalCount() {
        return totalCount;
    }
}
