// Stand-in for the product's comments module: one comment on an artifact.
package com.hp.systinet.sc.comments;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

public class Comment {

    private final Uuid artifactUuid;
    private final long commentId;
    private final Long parentId;
    private final String author;
    private final Date created;
    private final String title;
    private final String text;

    public Comment(Uuid artifactUuid, long commentId, Long parentId, String author, Date created, String title, String text) {
        this.artifactUuid = artifactUuid;
        this.commentId = commentId;
        this.parentId = parentId;
        this.author = author;
        this.created = created;
        this.title = title;
        this.text = text;
    }

    public Uuid getArtifactUuid() {
        return artifactUuid;
    }

    public long getCommentId() {
        return commentId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreated() {
        return created;
    }

    public String getTitle() {
        return title;
    }

    /** A root comment starts a thread; otherwise it is a reply to its parent. */
    public boolean isRoot() {
        return parentId == null;
    }

    public String getText() {
        return text;
    }
}
