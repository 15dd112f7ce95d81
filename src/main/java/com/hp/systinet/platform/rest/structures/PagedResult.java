package com.hp.systinet.platform.rest.structures;

import java.util.List;

/**
 * One page of a result: its elements, the 1-based start index and size of the page, and whether more
 * follow.
 */
public class PagedResult<T> {

    private List<T> elements;
    private int startIndex;
    private int maxResults;
    private boolean hasNext;
    /**
     * The number of elements on this page, not in the whole result; on the last page it can be
     * below maxResults.
     */
    private int actualCount;

    /**
     * Leaves elements null and every count zero; fill the object through the setters.
     */
    public PagedResult() {
    }

    /**
     * @param startIndex 1-based index of the first element of the page
     * @param maxResults page size
     */
    public PagedResult(List<T> elements, int startIndex, int maxResults, boolean hasNext) {
        this.elements = elements;
        this.startIndex = startIndex;
        this.maxResults = maxResults;
        this.hasNext = hasNext;
        // A null element list counts as an empty page.
        this.actualCount = elements == null ? 0 : elements.size();
    }

    public List<T> getElements() {
        return elements;
    }

    /**
     * Does not update actualCount; call setActualCount too when replacing the list.
     */
    public void setElements(List<T> elements) {
        this.elements = elements;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getActualCount() {
        return actualCount;
    }

    public void setActualCount(int actualCount) {
        this.actualCount = actualCount;
    }
}
