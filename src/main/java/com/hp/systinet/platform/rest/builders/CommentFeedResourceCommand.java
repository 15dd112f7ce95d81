package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.sc.comments.Comment;

import java.util.List;

/**
 * Command object used to build comment feed in one turn.
 */
public class CommentFeedResourceCommand {

    /**
     * Holds the metadata, entry and href settings needed to build a whole comment feed in one
     * call.
     */
    private CommentFeedMetadataCommand feedMetadataCommand;

    private CommentEntryResourceCommand entryResourceCommand;

    private HrefBuilder hrefBuilder;

    /**
     * List of comments contained in this atom feed
     */
    private List<Comment> data;

    /**
     * Entry command and data are optional and stay null until their setters are called.
     */
    public CommentFeedResourceCommand(HrefBuilder hrefBuilder, CommentFeedMetadataCommand feedMetadataCommand) {
        this.feedMetadataCommand = feedMetadataCommand;
        this.hrefBuilder = hrefBuilder;
    }

    /**
     * Sets the entry resource command used for each comment.
     */
    public void setCommentEntryResourceCommand(CommentEntryResourceCommand entryResourceCommand) {
        this.entryResourceCommand = entryResourceCommand;
    }

    public CommentEntryResourceCommand getCommentEntryResourceCommand() {
        return entryResourceCommand;
    }

    public HrefBuilder getHrefBuilder() {
        return hrefBuilder;
    }

    public CommentFeedMetadataCommand getCommentFeedMetadataCommand() {
        return feedMetadataCommand;
    }

    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {
        this.data = data;
    }
}
