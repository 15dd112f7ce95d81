/*
 * Mutable parameter holder passed to ArtifactCommentsEntryMetadataBuilder. The constructor sets
 * the href builder and base URI. The xml:base value and the owning artifact stay null until their
 * setters run. CommentEntryResourceCommand holds one of these to signal that metadata is wanted.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;

public class CommentEntryMetadataCommand {

    private HrefBuilder hrefBuilder;
    /**
     * Null unless setXmlBase is called, since the constructor does not set it.
     */
    private String xmlBase;
    private String baseUri;
    /**
     * Null unless setArtifact is called, so builders reading it must allow for a missing artifact.
     */
    private ArtifactBase artifact;


    public CommentEntryMetadataCommand(HrefBuilder hrefBuilder, String baseUri) {
        this.hrefBuilder = hrefBuilder;
        this.baseUri = baseUri;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }


    public void setHrefBuilder(HrefBuilder hrefBuilder) {
        this.hrefBuilder = hrefBuilder;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    public String getXmlBase() {
        return xmlBase;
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
}
