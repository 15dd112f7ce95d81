// Stand-in for the product's saved-search module: a saved search and the data source that runs it.
package com.hp.systinet.sc.search;

import com.hp.systinet.sc.datasource.DataSource;

public class SavedSearchDefinition {

    private final DataSource dataSource;

    public SavedSearchDefinition(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
