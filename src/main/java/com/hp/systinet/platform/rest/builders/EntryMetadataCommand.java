package com.hp.systinet.platform.rest.builders;

import java.util.Date;

/**
 * Command used to build metadata for a single entry.
 *
 * @see ArtifactEntryMetadataBuilder
 */
public class EntryMetadataCommand {

    /**
     * The href builder is used to resolve entry links in the generated document.
     */
    private HrefBuilder hrefBuilder;
    private boolean inlineContent;
    /**
     * When true, the entry revision is taken from the artifact revision.
     */
    private boolean explicitRevision;
    /**
     * A null value means the real revision timestamp is used.
     */
    private Date explicitDatetime;
    private String xmlBase;
    /**
     * False unless setInFeed(true) is called, so a standalone entry is the default.
     */
    private boolean inFeed;

    /**
     * Constructor. Builds a command object based on parameters set in constructor. Optional parameters must be set
     * separately. 
     *
     * @param inlineContent    set to true includes a inline content section to entry document.
     * @param hrefBuilder building mechanism that returns correct hrefs for the context.
     */
    public EntryMetadataCommand(boolean inlineContent, HrefBuilder hrefBuilder) {
        // Only inline content and the href builder are set here; the flags default to false and
        // the other fields to null.
        this.inlineContent = inlineContent;
        this.hrefBuilder = hrefBuilder;
    }

    /**
     * Defaults to false. Set to true is generating entry as part of feed.
     * @param generateAlternateAtomLink - true for part of a feed, false otherwise.
     */
    public void setInFeed(boolean generateAlternateAtomLink) {
        // The parameter name suggests the flag also controls whether an alternate atom link is
        // generated for a feed entry.
        inFeed = generateAlternateAtomLink;
    }

    /**
     * Returns flag if the entry is being generated in a feed.
     *
     * @return true if entry is generated in context of an Atom Feed,
     *         false otherwise.
     */
    public boolean isInFeed() {
        return inFeed;
    }

    /**
     * If set, time of the revision of the entry metadata is different from actual revision datetime. 
     * @param explicitDatetime if non null, time of the entry revision corresponds to explicitDatetime parameter. 
     */
    public void setExplicitDatetime(Date explicitDatetime) {
        // Passing null clears any override and goes back to the actual revision time.
        this.explicitDatetime = explicitDatetime;
    }

    /**
     * When set to true, value of entry revision equals artifact revision (artifact.getRevision())
     * @param explicitRevision defaults to false
     */
    public void setExplicitRevision(boolean explicitRevision) {
        this.explicitRevision = explicitRevision;
    }

    /**       
     * @return true if entry revision equals artifact revision
     */
    public boolean isExplicitRevision() {
        return explicitRevision;
    }

    /**
     * Get explicitDatetime value set via setter. 
     * @return explicitDatetime if it was set, null otherwise.
     * @see #setExplicitDatetime(java.util.Date)
     */
    public Date getExplicitDatetime() {
        return explicitDatetime;
    }

    /**
     * Sets inline content flag.
     * @param includeContent when true, an inline content section will be generated in the
     * atom entry.
     */
    public void setInlineContent(boolean includeContent) {
        this.inlineContent = includeContent;
    }

    /**
     * Returns the value of inline content flag.
     * @return - true if an inline content section will be generated
     */
    public boolean isInlineContent() {
        return inlineContent;
    }

    /**
     * Returns HrefBuilder object associated with this command. 
     * @return HrefBuilder object 
     */
    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    /**
     * Sets hrefBuilder instance to be used to build correct href attributes in entry document. 
     * @param hrefBuilder mechanism for resolving href values for a single artifact identified by id.
     */
    public void setHrefBuilder(HrefBuilder hrefBuilder) {
        this.hrefBuilder = hrefBuilder;
    }

    /**
     * May be set to override the default xml:base attribute value.
     * @param xmlBase - custom value for the xml:base attribute.
     */
    public void setXmlBase(String xmlBase) {
        // A null value means the builder's default xml:base is used.
        this.xmlBase = xmlBase;
    }

    /**
     * Get the xml:base attribute value. It may be set via {@link #setXmlBase(String)} or null if not set. 
     * @return the value of the xml:base attribute
     */
    public String getXmlBase() {
        return xmlBase;
    }
}
