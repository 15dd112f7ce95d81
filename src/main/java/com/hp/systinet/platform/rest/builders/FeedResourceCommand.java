package com.hp.systinet.platform.rest.builders;

/**
 * Command object used to build artifact feed in one turn.
 *
 * @see ArtifactFeedResourceBuilder#buildArtifactFeedResource(java.util.List, FeedResourceCommand)
 */
public class FeedResourceCommand {

    /**
     * Feed metadata and href builder are set at construction; the per-entry command is optional.
     */
    private FeedMetadataCommand feedMetadataCommand;

    private EntryResourceCommand entryResourceCommand;

    private HrefBuilder hrefBuilder;

    public FeedResourceCommand(HrefBuilder hrefBuilder, FeedMetadataCommand feedMetadataCommand) {
        this.feedMetadataCommand = feedMetadataCommand;
        this.hrefBuilder = hrefBuilder;
    }

    /**
     * Sets the entry resource command used for every feed entry.
     */
    public void setEntryResourceCommand(EntryResourceCommand entryResourceCommand) {
        this.entryResourceCommand = entryResourceCommand;
    }

    public EntryResourceCommand getEntryResourceCommand() {
        return entryResourceCommand;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public FeedMetadataCommand getFeedMetadataCommand() {
        return feedMetadataCommand;
    }

}
