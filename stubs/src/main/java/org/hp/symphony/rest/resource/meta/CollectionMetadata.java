// Stand-in for the REST framework's Atom feed metadata (subtitle, OpenSearch paging values).
package org.hp.symphony.rest.resource.meta;

import org.hp.symphony.rest.resource.meta.model.TextBean;

public class CollectionMetadata extends ResourceMetadata {

    private TextBean subtitle;
    private Integer startIndex;
    private Integer maxResults;

    public TextBean getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(TextBean subtitle) {
        this.subtitle = subtitle;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }
}
