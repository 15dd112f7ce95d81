// Stand-in for the persistence module: a window of results (0-based first, count).
package com.hp.systinet.persistence.dao.selection;

public class Pagination {

    private int first;
    private int count;

    public Pagination(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
