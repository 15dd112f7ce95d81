/*
 * Serves the /system Atom feed, which lists two entries without content: the SDM configuration at
 * ./model and the logical hierarchy at ./logical-hierarchy. Each entry gets a fixed id, a
 * localized title and summary, an application/xml alternate link and the system:restadmin owner.
 * The feed's xml:base is the request URI, so the relative links resolve beneath it, and all
 * updated timestamps come from one date captured on first use.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.dispatcher.RootDispatcher;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.resources.SystemFeedResource;

import java.util.Date;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;

@DispatchedPath("/system")
public class SystemFeedDispatcher extends RootDispatcher {

    private Date firstGetDate;


    /**
     * Synchronized lazy init: the first caller fixes the date, and every later call from any
     * thread returns that same instance. The feed's timestamps therefore stay the same between
     * requests for the life of this dispatcher.
     */
    public synchronized Date getFirstGetDate() {
        if (firstGetDate == null) {
            firstGetDate = new Date();
        }
        return firstGetDate;
    }

    @HttpMethods({HttpMethod.GET})
    @ProducedMime("application/atom+xml;type=feed")
    public Response getSystemFeed(RestContext request) {
        auditRequest(request);

        CollectionMetadata collectionMetadata = buildSystemCollectionMetadata(request);
        SystemFeedResource systemFeed = new SystemFeedResource();
        systemFeed.setMeta(collectionMetadata);
        systemFeed.addEntryWithoutData(buildSdmConfigMetadata());
        systemFeed.addEntryWithoutData(buildLogicalHierarchyMetadata());
        Response response = new Response(systemFeed.getRepresentation(request.getOutputMediaType()));

        // The optional post-processor may replace the response.
        if (getResponsePostProcessor() != null) {
            response = getResponsePostProcessor().postProcessResponse(response);
        }
        return response;
    }

    private DocumentMetadata buildSdmConfigMetadata() {
        return buildSystemFeedEntry("model", "sdmConfig");
    }

    private DocumentMetadata buildLogicalHierarchyMetadata() {
        return buildSystemFeedEntry(LogicalHierarchyDispatcher.DISPATCHED_PATH, "logicalHierarchy");
    }

    /**
     * Message keys are built from the base name: sdmConfig, for example, reads
     * SystemFeedDispatcher.sdmConfigEntryTitle and SystemFeedDispatcher.sdmConfigEntrySummary. The
     * id ends with the dispatched path.
     */
    private DocumentMetadata buildSystemFeedEntry(String dispatchedPath, String bundleBaseName) {
        DocumentMetadata documentMetadata = new DocumentMetadata();
        LinkBean linkBean = new LinkBean();
        linkBean.setHref("./" + dispatchedPath);
        linkBean.setRel("alternate");
        linkBean.setType("application/xml");
        documentMetadata.addLink(linkBean);
        documentMetadata.setId("urn:hp.com:2009:02:systinet:platform:id:system:entry:" + dispatchedPath);
        documentMetadata.setTitle(Messages.getString("SystemFeedDispatcher." + bundleBaseName + "EntryTitle"));
        documentMetadata.setSummary(new TextBean(Messages.getString("SystemFeedDispatcher." + bundleBaseName + "EntrySummary")));
        documentMetadata.setUpdated(getFirstGetDate().getTime());
        documentMetadata.setOwner("system:restadmin");
        return documentMetadata;
    }

    private CollectionMetadata buildSystemCollectionMetadata(RestContext request) {
        CollectionMetadata collectionMetadata = new CollectionMetadata();
        collectionMetadata.setId("urn:hp.com:2009:02:systinet:platform:id:system:feed");
        collectionMetadata.setTitle(Messages.getString("SystemFeedDispatcher.systemFeedTitle"));
        collectionMetadata.setOwner("system:restadmin");
        String requestUri = request.getRequestURI().toString();
        // A trailing slash is added when missing so relative hrefs resolve under the feed: a
        // request to .../system gives the base .../system/, and ./model then resolves to
        // .../system/model.
        String xmlBase = requestUri + (requestUri.endsWith("/") ? "" : "/");
        collectionMetadata.setXmlBase(xmlBase);
        collectionMetadata.setUpdatedOnDate(getFirstGetDate());
        return collectionMetadata;
    }
}
