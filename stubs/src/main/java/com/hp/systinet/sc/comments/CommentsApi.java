// Stand-in for the product's comments module: reads the comments of artifacts.
package com.hp.systinet.sc.comments;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.repository.sdm.properties.Uuid;

public interface CommentsApi {

    enum SortInfo {
        CommentsByDateNewestFirst
    }

    /**
     * One page of the artifact's comments, optionally only the replies to parentId and only those of author
     * (null: no restriction), in the given order, with the total count of matching comments.
     */
    PaginatedResult<Comment> listComments(Uuid artifactUuid, Long parentId, String author, Pagination page, SortInfo sort);
}
