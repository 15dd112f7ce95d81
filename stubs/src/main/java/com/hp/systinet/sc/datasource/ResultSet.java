// Stand-in for the product's datasource module: one window of rows plus paging facts.
package com.hp.systinet.sc.datasource;

import java.util.List;

public class ResultSet {

    private final List<ResultRow> data;
    private final PagingMetadata pagingMetadata;

    public ResultSet(List<ResultRow> data, PagingMetadata pagingMetadata) {
        this.data = data;
        this.pagingMetadata = pagingMetadata;
    }

    public List<ResultRow> getData() {
        return data;
    }

    public PagingMetadata getPagingMetadata() {
        return pagingMetadata;
    }
}
