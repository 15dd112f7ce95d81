// Stand-in for the REST framework's service document collection: one app:collection and the workspace it belongs to.
package org.hp.symphony.rest.server;

import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.model.Categories;

public class ServiceDocumentCollection {

    private final String workspaceTitle;
    private final String title;
    private final String href;
    private final List<MediaType> accept;
    private final List<Categories> categories;

    /** The last argument's meaning is not known from the callers (always an empty set); it is not used. */
    public ServiceDocumentCollection(String workspaceTitle, String title, String href, List<MediaType> accept,
            List<Categories> categories, Set<?> unused) {
        this.workspaceTitle = workspaceTitle;
        this.title = title;
        this.href = href;
        this.accept = accept;
        this.categories = categories;
    }

    public String getWorkspaceTitle() {
        return workspaceTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public List<MediaType> getAccept() {
        return accept;
    }

    public List<Categories> getCategories() {
        return categories;
    }
}
