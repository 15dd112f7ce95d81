// Stand-in for the product's datasource module: one result row, column name to value.
package com.hp.systinet.sc.datasource;

import java.util.LinkedHashMap;

public class ResultRow extends LinkedHashMap<String, Object> {
}
