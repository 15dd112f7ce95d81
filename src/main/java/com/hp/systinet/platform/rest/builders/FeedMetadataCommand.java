package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;

import org.hp.symphony.rest.resource.meta.model.LinkBean;

/**
 * Command object used to build artifact feed metadata
 * @see ArtifactFeedMetadataBuilder#buildFeedMetadata(FeedMetadataCommand)
 */
public class FeedMetadataCommand {

    /**
     * The two constructors are exclusive: one sets only the updated date, the other only the eTag,
     * and the unused one stays null.
     */
    private final String feedTitle;
    private final String feedId;
    private final String feedAuthor;
    private final Date updated;
    private final String eTag;
    private String xmlBase;
    /**
     * Null means the opensearch paging value is left out.
     */
    private Integer startIndex;
    private Integer maxResults;
    /**
     * Lets feed entries serialize only the chosen artifact parts; null means nothing was selected.
     */
    private ArtifactPartSelector partsToSerialize;
    private List<LinkBean> feedLinks;

    /**
     * @param feedTitle  feed title (atom:title)
     * @param feedId     feed identifier that WILL BE set to atom:id element. 
     * @param feedAuthor feed author (atom:author)
     * @param updated    update date of the feed which is typically most recent update date of entries within the
     *                   feed. 
     */
    public FeedMetadataCommand(String feedTitle, String feedId, String feedAuthor, Date updated) {
        this.feedTitle = feedTitle;
        this.feedId = feedId;
        this.feedAuthor = feedAuthor;
        this.updated = updated;
        // The final field has to be assigned in both constructors, so the eTag is set explicitly
        // to null here.
        this.eTag = null;
    }

    /**
     * 
     * Creates a command object used to generate metadata section of Atom document.
     *
     * @param feedTitle  feed title (atom:title)
     * @param feedId     feed identifier that WILL BE copied to atom:id element.
     * @param feedAuthor feed author (atom:author)
     * @param eTag ETag of the feed
     */
    public FeedMetadataCommand(String feedTitle, String feedId, String feedAuthor, String eTag) {
        this.feedTitle = feedTitle;
        this.feedId = feedId;
        this.feedAuthor = feedAuthor;
        this.eTag = eTag;
        // An eTag-based feed has no update date; builders must cope with getUpdated() returning
        // null.
        this.updated = null;
    }

    /**
     * Set opensearch startIndex value.
     * @param startIndex a number greater than zero
     */
    public void setStartIndex(Integer startIndex) {
        // No check is made that the value is greater than zero; callers must keep to that range
        // themselves.
        this.startIndex = startIndex;
    }

    /**
     * Set opensearch itemsPerPage value.
     * @param itemsPerPage maximal number of items (entries) per page.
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
     * Optional. Appends set of paging links to generated metadata.
     * @param feedLinks set of paging links embedded in atom metadata part.
     */
    public void setFeedLinks(List<LinkBean> feedLinks) {
        // Stored by reference, not copied.
        this.feedLinks = feedLinks;
    }

    /**
     * Optional. Appends set of paging links. {@link #setFeedLinks(java.util.List)} for details.
     * @return set of paging links.
     */
    public List<LinkBean> getFeedLinks() {
        return feedLinks;
    }

    /**
     * Feed identifier that WILL BE set to &lt;id&gt; atom meta part. 
     * @return feed identifier 
     */
    public String getFeedId() {
        return feedId;
    }

    /**
     * Returns atom feed author presented in the &lt;author&gt; element
     * @return atom feed author
     */
    public String getFeedAuthor() {
        return feedAuthor;
    }

    /**
     * Title of the atom feed presented in the &lt;title&gt; element
     * @return atom feed title
     */
    public String getFeedTitle() {
        return feedTitle;
    }

    /**
     * Get atom feed update value set up in the constructor.
     * 
     * @return atom feed update timestamp
     */
    public Date getUpdated() {
        // Null when the feed was built with the eTag constructor.
        return updated;
    }

    /**
     * Sets custom xml:base value.
     * @param xmlBase optional custom xml:base.
     */
    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    /**
     * Returns xml:base value set via {@link #setXmlBase(String)}, or null if not set.
     * @return xml:base value
     */
    public String getXmlBase() {
        return xmlBase;
    }

    public ArtifactPartSelector getPartsToSerialize() {
        return partsToSerialize;
    }

    public void setPartsToSerialize(ArtifactPartSelector partsToSerialize) {
        this.partsToSerialize = partsToSerialize;
    }
}
