package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @see ArtifactEntryResourceBuilder#buildArtifactEntryResource(com.hp.systinet.repository.sdm.ArtifactBase, EntryResourceCommand)
 */
public class EntryResourceCommand {

    /**
     * Shared by the artifact entry builder and the relation entry builder.
     */
    private HrefBuilder hrefBuilder;
    /**
     * Fixed in the constructor and has no setter, so it cannot change after creation.
     */
    private boolean needsMeta;
    private boolean inlineContent;
    private boolean explicitRevision;
    private boolean inFeed;
    /**
     * include and exclude stay null until set, and their getters assume they were set first.
     */
    private List<String> include;
    private List<String> exclude;
    /**
     * Another way to choose the parts to serialize, separate from the include and exclude lists.
     */
    private ArtifactPartSelector partsToSerialize;
    private Date explicitDatetime;
    private String xmlBase;

    /**
     * Constructor.
     *
     * @param hrefBuilder building mechanism that returns correct hrefs for the context.
     * @param needsMeta indicates if metadata are needed
     * @param inFeed indicates if the entry will be placed in feed.
     */
    public EntryResourceCommand(HrefBuilder hrefBuilder, boolean needsMeta, boolean inFeed) {
        // The other options keep their defaults (false or null) until their setters are called.
        this.hrefBuilder = hrefBuilder;
        this.needsMeta = needsMeta;
        this.inFeed = inFeed;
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
     * Sets lazy properties to be retrieved.
     * @param include list of linkRelations for properties to include to recovery.
     * @see ArtifactPartSelector
     */
    public void setInclude(List<String> include) {
        // Takes a copy, so later changes to the caller's list have no effect; a null argument
        // throws NullPointerException.
        this.include = new ArrayList<String>(include);
    }

    /**
     * Exclude sets of lazy properties from recovery based on their linkRelations.
     * @param exclude list of linkRelations for properties to exclude from recovery
     * @see ArtifactPartSelector
     */
    public void setExclude(List<String> exclude) {
        // Takes a copy, like setInclude; a null argument throws NullPointerException.
        this.exclude = new ArrayList<String>(exclude);
    }

    /**
     * @see #setInclude(List)
     */
    public List<String> getInclude() {
        // Callers get a read-only view, so the copy cannot be changed through the getter. Calling
        // it before setInclude throws NullPointerException, because unmodifiableList rejects null.
        return Collections.unmodifiableList(include);
    }

    /**
     * @see #setExclude(List)
     */
    public List<String> getExclude() {
        // Read-only view; throws NullPointerException if setExclude was never called.
        return Collections.unmodifiableList(exclude);
    }

    /**
     * Alternative method to set what should be included/serialized into output.
     * @param partsToSerialize selector to define what ArtifactParts should be serialized for the given artifact. 
     */
    public void setPartsToSerialize(ArtifactPartSelector partsToSerialize) {
        this.partsToSerialize = partsToSerialize;
    }

    public ArtifactPartSelector getPartsToSerialize() {
        return partsToSerialize;
    }
    
    /**
     * If set, the value is used as entry timestamp instead of actual revision timestamp.
     * @param explicitDatetime the timestamp of current entry revision that may be different from actual revision timestamp.
     */
    public void setExplicitDatetime(Date explicitDatetime) {
        // Null means the real revision timestamp is used.
        this.explicitDatetime = explicitDatetime;
    }

    public Date getExplicitDatetime() {
        return explicitDatetime;
    }

    /**
     * When set to true, entry version is the artifact revision (artifact.getRevision()), otherwise the
     * value of artifact id (artifact.getId()).
     * @param explicitRevision true to use the artifact revision
     */
    public void setExplicitRevision(boolean explicitRevision) {
        // When false, the entry version comes from the artifact id, not its revision.
        this.explicitRevision = explicitRevision;
    }

    /**
     *
     * @return when true result entry revision value is artifact revision
     */
    public boolean isExplicitRevision() {
        return explicitRevision;
    }


    /**
     * Returns HrefBuilder object associated with this command. HrefBuilder object is used
     * to retrieve correct hrefs when building ArtifactEntryResource instance.
     * @return HrefBuilder object
     */
    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    /**
     * When true, inline metadata are recovered providing additional properties values for an artifact. 
     * @return true if metadata are needed
     */
    public boolean needsMeta() {
        return needsMeta;
    }

    /**
     * Sets whether inline content is serialized.
     * @param includeContent when true, an inline content section will be generated in
     * the atom entry.
     */
    public void setInlineContent(boolean includeContent) {
        this.inlineContent = includeContent;
    }
    
    /**
     * Returns the value of inline content flag.
     * @return - true if an inline content section will be generated
     * @see #setInlineContent(boolean)
     */
    public boolean isInlineContent() {
        return inlineContent;
    }

    /**
     * May be set to override the default xml:base attribute value.
     * @param xmlBase custom value for the xml:base attribute.
     */
    public void setXmlBase(String xmlBase) {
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
