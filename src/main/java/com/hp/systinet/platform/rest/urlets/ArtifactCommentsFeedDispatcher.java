/*
 * Serves an Atom feed of the comments on one artifact, which is looked up by its SDM name and its
 * UUID or name. getArtifactFeed loads the artifact, fetches one page of its comments newest first
 * and picks the feed's updated time. buildArtifactCommentsFeedResponse then derives the title and
 * id. buildFeedResponse assembles the metadata, the navigation links from generateFeedLinks, and
 * the feed and entry builder commands, and hands them to the response builder. commentsApi must be
 * injected before a request arrives.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.platform.rest.builders.CommentEntryMetadataCommand;
import com.hp.systinet.platform.rest.builders.CommentEntryResourceCommand;
import com.hp.systinet.platform.rest.builders.CommentFeedMetadataCommand;
import com.hp.systinet.platform.rest.builders.CommentFeedResourceCommand;
import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.dispatcher.FeedDispatcherParent;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRest;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.structures.PagedResult;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.sc.comments.Comment;
import com.hp.systinet.sc.comments.CommentsApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/**
 * Dispatches to Atom feeds that contain artifact comments
 */
@DispatchedPath(value = "/{uuidOrName}/comments", parent = ArtifactSdmFeedDispatcher.class)
public class ArtifactCommentsFeedDispatcher extends FeedDispatcherParent {

    /**
     * Injected through setCommentsApi; getArtifactFeed dereferences it without a null check, so a
     * request served before injection ends in a NullPointerException.
     */
    private CommentsApi commentsApi;

    protected ArtifactCommentsFeedDispatcher() {
        super("comments");
    }

    public void setCommentsApi(CommentsApi commentsApi) {
        this.commentsApi = commentsApi;
    }

    public CommentsApi getCommentsApi() {
        return commentsApi;
    }

    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atom+xml;type=feed")
    public Response getArtifactFeed(RestContext request, @UriVariableBinding("artifactSdmName") final String sdmName,
                                    @UriVariableBinding("uuidOrName") final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                // Loads every property, because the feed builders later read the artifact's name,
                // UUID, owner and SDM name.
                GetCommand getCommand = getGetCommandForArtifact(sdmName, uuidOrName, null, null, ArtifactPartSelector.ALL_PROPERTIES);
                ArtifactBase artifact = getRepositoryService().getArtifact(getCommand);
                if (artifact == null) {
                    // The message names the requested path, e.g. "service/abc", so the error shows
                    // exactly what the client asked for.
                    throw new PlatformRestException(new L10nPlatformRestCompat("artifact.not.found").arg(sdmName + "/" + uuidOrName), RestErrorCodes.COLLECTION_NOT_FOUND);
                }
                Pagination pagination = getPagination(request);
                // Only the requested page is listed. The newest-first sort is what lets the
                // following line treat the first record as the latest change.
                PaginatedResult<Comment> commentResults = commentsApi.listComments(artifact.get_uuid(), null, null, pagination, CommentsApi.SortInfo.CommentsByDateNewestFirst);
                // With no comments on this page the feed's updated time falls back to now; otherwise
                // the first record is the newest because the list was requested newest first, so its
                // creation date is the last change.
                Date lastChange = commentResults.getRecords().isEmpty() ? new Date() : commentResults.getRecords().get(0).getCreated();//the comments are ordered with newest first
                return buildArtifactCommentsFeedResponse(artifact, request, lastChange, commentResults);
            }
        });

    }

    /**
     * The title uses the artifact name, or the UUID when the name is null, empty or whitespace
     * (StringUtils.isBlank). The id is a fixed URN prefix plus the UUID, so every page of the same
     * artifact's feed carries the same id.
     */
    protected Response buildArtifactCommentsFeedResponse(ArtifactBase artifact, RestContext request, Date feedUpdated, PaginatedResult<Comment> commentResults) {

        String name = artifact.getName();
        if (StringUtils.isBlank(name)) {
            name = artifact.get_uuid().toString();
        }
        String feedTitle = new L10nPlatformRest("FeedDispatcherParent.commentsOfTitle").arg(name).getString();
        String feedId = "urn:vendor.example:2009:02:systinet:platform:artifact:comments:" + artifact.get_uuid();
        // getArtifactFeed always passes a date; this guard covers a null from other callers so the
        // feed still gets an updated time.
        Date notNullFeedUpdated = (feedUpdated == null) ? new Date() : feedUpdated;

        return buildFeedResponse(artifact, feedTitle, feedId, notNullFeedUpdated, request, commentResults);

    }

    private Response buildFeedResponse(ArtifactBase artifact, String feedTitle, String feedId, Date feedUpdated,
                                       RestContext request, PaginatedResult<Comment> commentResults) {

        // Pagination is read back from the result, not from the request, so metadata and links
        // describe the page that was actually returned.
        Pagination pagination = commentResults.getPagination();
        List<LinkBean> feedLinks = generateFeedLinks(artifact.get_artifactSdmName(),
                artifact.get_uuid().toString(), commentResults, request);

        CommentFeedMetadataCommand feedMetadataCommand = new CommentFeedMetadataCommand(feedTitle, feedId, artifact.get_owner(), feedUpdated);
        feedMetadataCommand.setFeedLinks(feedLinks);
        // getFirst is treated as a zero-based offset, while startIndex is one-based: an offset of
        // 20 gives a startIndex of 21.
        feedMetadataCommand.setStartIndex(pagination.getFirst() + 1);
        feedMetadataCommand.setMaxResults(pagination.getCount());

        // The query string is stripped and the request URI is mapped to the response URI. The last
        // two path segments, which match the dispatched "{uuidOrName}/comments" part, are then cut
        // off to form xml:base.
        String bareUriStr = getUriTransformer().requestUriToResponseUri(UriUtil.getUriWoutQueryString(request.getRequestURI(), true).toASCIIString());
        feedMetadataCommand.setXmlBase(UriUtil.cutLastNSegments(bareUriStr, 2));

        // One HrefBuilder is shared by the feed command and both entry commands.
        HrefBuilder hrefBuilder = getHrefBuilder();

        CommentFeedResourceCommand feedResourceCommand = new CommentFeedResourceCommand(hrefBuilder, feedMetadataCommand);
        feedResourceCommand.setData(commentResults.getRecords());

        // The entry metadata command knows the artifact and the base URI, so each comment entry
        // can be tied to its artifact.
        CommentEntryMetadataCommand entryMetadataCommand = new CommentEntryMetadataCommand(hrefBuilder, request.getBaseUri());
        entryMetadataCommand.setArtifact(artifact);

        CommentEntryResourceCommand entryResourceCommand = new CommentEntryResourceCommand(hrefBuilder, entryMetadataCommand);
        // Attaching the entry resource command is what gives the feed command its builder for the
        // comment entries.
        feedResourceCommand.setCommentEntryResourceCommand(entryResourceCommand);

        return getResponseBuilder().buildArtifactCommentsFeedResponse(request, feedResourceCommand);
    }

    /**
     * buildFeedResponse passes the artifact's UUID here, so links always use the UUID even when
     * the request used a name. The last-revision link is added first, then the self link, then the
     * paging links.
     */
    private List<LinkBean> generateFeedLinks(String sdmName, String uuidOrName, PaginatedResult<Comment> commentResults, RestContext request) {

        // The raw query is kept encoded and handed as it is to the self and paging link builders.
        String queryStringEncoded = request.getRequestURI().getRawQuery();

        // 6 is only the initial capacity; the list grows if more links are added.
        final List<LinkBean> links = new ArrayList<LinkBean>(6);

        final String selfHrefNoQs = sdmName + "/" + uuidOrName + "/comments";
        final String path = sdmName + "/" + uuidOrName;

        addLastRevisionLink(path, links);

        Pagination page = commentResults.getPagination();
        // There is a next page when the total goes past the end of this page. With a total of 45
        // and a count of 10, first = 30 gives 45 > 40, so true; first = 40 gives 45 > 50, so
        // false.
        boolean hasNext = commentResults.getTotalCount() > (page.getFirst() + page.getCount());

        // The start is converted to one-based, matching the startIndex set in buildFeedResponse.
        PagedResult<Comment> pagedResult = new PagedResult<Comment>(commentResults.getRecords(), page.getFirst() + 1, page.getCount(), hasNext);

        generateSelfLink(selfHrefNoQs, links, queryStringEncoded, pagedResult);

        generatePagingLinks(pagedResult, queryStringEncoded, links, selfHrefNoQs);

        return links;
    }


}
