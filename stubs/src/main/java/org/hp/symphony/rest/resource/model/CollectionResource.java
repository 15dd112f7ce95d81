// Stand-in for the REST framework's collection resource: feed metadata plus entry resources; built-in Atom feed and JSON.
package org.hp.symphony.rest.resource.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

public class CollectionResource<T> extends Resource {

    private List<DocumentResource<T>> entries = new ArrayList<DocumentResource<T>>();

    public CollectionResource() {
    }

    public CollectionResource(CollectionMetadata meta, List<? extends DocumentResource<T>> entries) {
        setMeta(meta);
        this.entries.addAll(entries);
    }

    public List<DocumentResource<T>> getData() {
        return entries;
    }

    public void setData(List<DocumentResource<T>> entries) {
        this.entries = entries;
    }

    public void setMeta(CollectionMetadata meta) {
        putMeta(meta);
    }

    public void addEntry(DocumentResource<T> entry) {
        entries.add(entry);
    }

    public void addEntryWithoutData(DocumentMetadata meta) {
        entries.add(new DocumentResource<T>(meta, null));
    }

    @Override
    Representation<?> builtIn(MediaType mediaType) {
        if (mediaType.matches(MediaType.ATOM)) {
            return writer("application/atom+xml;type=feed", w -> writeFeed(new Xml(w)));
        }
        if (mediaType.matches(JSON)) {
            return writer("application/json", w -> w.write(Json.write(toJson())));
        }
        return null;
    }

    private void writeFeed(Xml x) throws IOException {
        CollectionMetadata m = (CollectionMetadata) getMeta();
        x.start("feed").attr("xmlns", Xml.ATOM_NS).attr("xmlns:opensearch", Xml.OPENSEARCH_NS)
                .attr("xml:base", m.getXmlBase());
        atomHead(x, m);
        atomText(x, "subtitle", m.getSubtitle());
        x.element("opensearch:startIndex", m.getStartIndex());
        x.element("opensearch:itemsPerPage", m.getMaxResults());
        for (DocumentResource<T> entry : entries) {
            if (entry.getMeta() != null) {
                entry.writeEntry(x, false);
            }
        }
        x.end();
    }

    private Map<String, Object> toJson() throws IOException {
        CollectionMetadata m = (CollectionMetadata) getMeta();
        List<Object> jsonEntries = new ArrayList<Object>();
        for (DocumentResource<T> entry : entries) {
            if (entry.getMeta() != null) {
                jsonEntries.add(entry.toJson());
            }
        }
        Map<String, Object> json = jsonHead(m);
        json.putAll(Json.object("subtitle", jsonText(m.getSubtitle()), "startIndex", m.getStartIndex(),
                "itemsPerPage", m.getMaxResults(), "entries", jsonEntries));
        return json;
    }
}
