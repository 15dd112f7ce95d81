/*
 * Parameter holder for ArtifactCommentsEntryResourceBuilder that bundles an href builder with an
 * optional CommentEntryMetadataCommand. There is no separate flag for metadata: needsMeta works it
 * out from whether that nested command is non-null. Base URI, xml:base and the artifact start as
 * null and are set separately.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;

public class CommentEntryResourceCommand {

    private HrefBuilder hrefBuilder;
    private String xmlBase;
    private String baseUri;
    private ArtifactBase artifact;
    /**
     * Doubles as the metadata switch. A null value here means no metadata section is requested.
     */
    private CommentEntryMetadataCommand entryMetadataCommand;

    public CommentEntryResourceCommand(HrefBuilder hrefBuilder, CommentEntryMetadataCommand entryMetadataCommand) {
        this.hrefBuilder = hrefBuilder;
        this.entryMetadataCommand = entryMetadataCommand;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    /**
     * Returns true only while a metadata command is held. For example, calling
     * setEntryMetadataCommand(null) after construction turns metadata off.
     */
    public boolean needsMeta() {
        return entryMetadataCommand != null;
    }

    public String getXmlBase() {
        return xmlBase;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public ArtifactBase getArtifact() {
        return artifact;
    }

    public void setArtifact(ArtifactBase artifact) {
        this.artifact = artifact;
    }

    public CommentEntryMetadataCommand getEntryMetadataCommand() {
        return entryMetadataCommand;
    }

    public void setEntryMetadataCommand(CommentEntryMetadataCommand entryMetadataCommand) {
        this.entryMetadataCommand = entryMetadataCommand;
    }
}
