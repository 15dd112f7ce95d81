/*
 * Publishes the results of a saved search as an Atom feed of artifacts. A GET on /{viewId}/{uuid}
 * runs a FeedCallable under doControlledDispatch, which finds the saved search by uuid and view id
 * and asks its data source for the page given by the request's pagination. It then picks a Uuid
 * out of each result row, loads those artifacts with all properties, and hands them with the
 * paging data to the parent's feed builder.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.platform.rest.builders.RestLinkBuilder;
import com.hp.systinet.platform.rest.dispatcher.FeedDispatcherParent;
import com.hp.systinet.platform.rest.structures.ArtifactPagedResult;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.sc.datasource.DataSource;
import com.hp.systinet.sc.datasource.Paginator;
import com.hp.systinet.sc.datasource.ResultRow;
import com.hp.systinet.sc.datasource.ResultSet;
import com.hp.systinet.sc.search.SavedSearchDefinition;
import com.hp.systinet.sc.search.SavedSearchService;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.springframework.beans.factory.annotation.Autowired;

@DispatchedPath("/{viewId}/{uuid}")
public class SavedSearchFeedDispatcher extends FeedDispatcherParent {

    @Autowired
    private RestLinkBuilder restLinkBuilder;

    protected SavedSearchFeedDispatcher() {
        super("savedSearch");
    }

    @HttpMethods({HttpMethod.GET})
    @ProducedMime("application/atom+xml;type=feed")
    public Response getArtifactFeed(RestContext request, HttpServletRequest httpRequest,
                                    @UriVariableBinding("viewId") String viewId, @UriVariableBinding("uuid") String uuid) {
        return doControlledDispatch(request, true, true, new FeedCallable(request, uuid, viewId));
    }

    /**
     * Carries the request and path variables into the controlled dispatch. It returns null when
     * the saved search service bean is absent or when the search or its data source cannot be
     * found.
     */
    private class FeedCallable implements Callable<Response> {

        private final RestContext request;
        private final String uuid;
        private final String viewId;

        public FeedCallable(RestContext request, String uuid, String viewId) {
            this.request = request;
            this.uuid = uuid;
            this.viewId = viewId;
        }

        public Response call() throws Exception {
            SavedSearchService savedSearchService = BeanFactoryHelper.getBean(SavedSearchService.class);
            if (savedSearchService == null) {
                return null;
            }

            SavedSearchDefinition searchDefinition = savedSearchService.getSearch(uuid, viewId);
            if (searchDefinition == null || searchDefinition.getDataSource() == null) {
                return null;
            }

            DataSource datasource = searchDefinition.getDataSource();

            Pagination pagination = getPagination(request);
            Paginator paginator = new Paginator(pagination.getFirst(), pagination.getCount());
            ResultSet result = datasource.getResult(paginator);

            // The same artifactBase name is used both for the feed link and for building the feed.
            String sdmName = "artifactBase";
            List<Uuid> uuids = new ArrayList<Uuid>(result.getData().size());
            // take the first Uuid value of each row
            for (ResultRow row : result.getData()) {
                // Only the first Uuid found in a row is kept, and a row with no Uuid adds nothing,
                // so the artifact list can be shorter than the row count.
                for (Object o : row.values()) {
                    if (o instanceof Uuid) {
                        uuids.add((Uuid) o);
                        break;
                    }
                }
            }

            List<ArtifactBase> artifacts = getRepositoryService().getArtifacts(uuids, ArtifactPartSelector.ALL_PROPERTIES);

            ArtifactPagedResult pagedResult = new ArtifactPagedResult();
            pagedResult.setArtifacts(artifacts);
            // The start index is reported one above the pagination's first value; for example,
            // first 0 gives 1.
            pagedResult.setStartIndex(pagination.getFirst() + 1);
            // The actual count is the number of rows returned, not the number of artifacts loaded.
            pagedResult.setActualCount(result.getData().size());
            // More results exist when the total exceeds first plus count. Example: first 20, count
            // 20 and total 45 give 45 > 40, so hasNext is true; a total of 40 gives false.
            pagedResult.setHasNext(result.getPagingMetadata().getTotalCount() > (paginator.getFirst() + paginator.getCount()));
            pagedResult.setMaxResults(pagination.getCount());

            String baseXml = restLinkBuilder.buildArtifactFeedHref(sdmName, null, true, false);
            return buildArtifactSdmFeedResponse(request, pagedResult, sdmName, ArtifactPartSelector.ALL_PROPERTIES, baseXml);
        }
    }
}
