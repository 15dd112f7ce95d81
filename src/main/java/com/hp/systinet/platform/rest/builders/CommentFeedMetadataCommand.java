/*
 * Parameter holder for ArtifactCommentsFeedMetadataBuilder. Title, id, author and update time are
 * final and fixed at construction. The paging values, paging links and xml:base are optional and
 * stay null until set. It mirrors FeedMetadataCommand without the ETag and part-selector fields.
 */
package com.hp.systinet.platform.rest.builders;

import java.util.Date;
import java.util.List;

import org.hp.symphony.rest.resource.meta.model.LinkBean;

public class CommentFeedMetadataCommand {
    private final String feedTitle;
    private final String feedId;
    private final String feedAuthor;
    private final Date updated;
    private String xmlBase;
    /**
     * Paging values are boxed Integers so that null can mean "not set". Callers must check for
     * null before unboxing, or a NullPointerException follows.
     */
    private Integer startIndex;
    private Integer maxResults;
    private List<LinkBean> feedLinks;

    public CommentFeedMetadataCommand(String feedTitle, String feedId, String feedAuthor, Date updated) {
        this.feedTitle = feedTitle;
        this.feedId = feedId;
        this.feedAuthor = feedAuthor;
        this.updated = updated;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The itemsPerPage argument is stored as maxResults and read back through getMaxResults.
     */
    public void setMaxResults(Integer itemsPerPage) {
        this.maxResults = itemsPerPage;
    }
    
    public Integer getStartIndex() {
        return startIndex;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    /**
     * The list is stored as given, with no copy made, so later changes by the caller show through
     * getFeedLinks.
     */
    public void setFeedLinks(List<LinkBean> feedLinks) {
        this.feedLinks = feedLinks;
    }

    public List<LinkBean> getFeedLinks() {
        return feedLinks;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedAuthor() {
        return feedAuthor;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    public String getXmlBase() {
        return xmlBase;
    }
}
