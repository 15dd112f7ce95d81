// Stand-in for the product's datasource module: a query whose results are read page by page.
package com.hp.systinet.sc.datasource;

public interface DataSource {

    ResultSet getResult(Paginator paginator);
}
