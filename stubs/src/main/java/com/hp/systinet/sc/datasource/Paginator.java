// Stand-in for the product's datasource module: the requested window of rows (first is a 0-based offset).
package com.hp.systinet.sc.datasource;

public class Paginator {

    private final int first;
    private final int count;

    public Paginator(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }
}
