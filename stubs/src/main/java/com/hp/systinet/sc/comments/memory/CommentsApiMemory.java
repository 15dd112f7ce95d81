// Stand-in for the product's comments module: comments held in memory, loaded from the <comment> elements of /seed.xml.
package com.hp.systinet.sc.comments.memory;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.sc.comments.Comment;
import com.hp.systinet.sc.comments.CommentsApi;
import com.hp.systinet.sc.util.SeedElements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class CommentsApiMemory implements CommentsApi {

    private final List<Comment> comments = new ArrayList<Comment>();

    public CommentsApiMemory() {
        for (Element e : SeedElements.read("comment")) {
            String parent = e.getAttribute("parent");
            String author = e.getAttribute("author");
            String title = e.getAttribute("title");
            comments.add(new Comment(PropertiesUtil.toUuid(e.getAttribute("artifact").trim()),
                    Long.parseLong(e.getAttribute("id").trim()),
                    parent.isEmpty() ? null : Long.valueOf(parent.trim()),
                    author,
                    Date.from(Instant.parse(e.getAttribute("created").trim())),
                    title.isEmpty() ? "Comment by " + author : title,
                    e.getTextContent().trim()));
        }
    }

    public PaginatedResult<Comment> listComments(Uuid artifactUuid, Long parentId, String author, Pagination page, SortInfo sort) {
        List<Comment> selected = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.getArtifactUuid().equals(artifactUuid)
                    && (parentId == null || parentId.equals(c.getParentId()))
                    && (author == null || author.equals(c.getAuthor()))) {
                selected.add(c);
            }
        }
        // CommentsByDateNewestFirst; the id breaks ties, newest first too
        selected.sort(Comparator.comparing(Comment::getCreated).thenComparing(Comment::getCommentId).reversed());
        int from = Math.min(Math.max(page.getFirst(), 0), selected.size());
        int to = Math.min(from + Math.max(page.getCount(), 0), selected.size());
        return new PaginatedResult<Comment>(new ArrayList<Comment>(selected.subList(from, to)), selected.size(), page);
    }
}
