// Stand-in for the REST framework's AtomPub service document resource (app:service), built from service document collections.
package org.hp.symphony.rest.resource.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.server.ServiceDocumentCollection;

public class ServiceDocument extends Resource {

    private static final MediaType ATOMSVC = MediaType.valueOf("application/atomsvc+xml");

    private final String xmlBase;
    private final List<ServiceDocumentCollection> collections;

    public ServiceDocument(String xmlBase, List<ServiceDocumentCollection> collections) {
        this.xmlBase = xmlBase;
        this.collections = collections;
    }

    @Override
    Representation<?> builtIn(MediaType mediaType) {
        return mediaType.matches(ATOMSVC) ? writer(ATOMSVC.toString(), w -> write(new Xml(w))) : null;
    }

    /** One workspace per distinct workspace title, in order of first appearance. */
    private void write(Xml x) throws IOException {
        Map<String, List<ServiceDocumentCollection>> workspaces = new LinkedHashMap<String, List<ServiceDocumentCollection>>();
        for (ServiceDocumentCollection c : collections) {
            workspaces.computeIfAbsent(c.getWorkspaceTitle(), k -> new ArrayList<ServiceDocumentCollection>()).add(c);
        }
        x.start("service").attr("xmlns", Xml.APP_NS).attr("xmlns:atom", Xml.ATOM_NS).attr("xml:base", xmlBase);
        for (Map.Entry<String, List<ServiceDocumentCollection>> ws : workspaces.entrySet()) {
            x.start("workspace").element("atom:title", ws.getKey());
            for (ServiceDocumentCollection c : ws.getValue()) {
                x.start("collection").attr("href", c.getHref()).element("atom:title", c.getTitle());
                if (c.getAccept().isEmpty()) {
                    // an empty app:accept says the collection takes no POSTed members
                    x.start("accept").end();
                }
                for (MediaType accept : c.getAccept()) {
                    x.element("accept", accept);
                }
                for (Categories categories : c.getCategories()) {
                    x.start("categories").attr("href", categories.getHref()).end();
                }
                x.end();
            }
            x.end();
        }
        x.end();
    }
}
