// Stand-in for the REST framework's resource: metadata plus representations chosen by media type, with built-in Atom/JSON writers.
package org.hp.symphony.rest.resource.model;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

public abstract class Resource {

    static final MediaType JSON = MediaType.valueOf("application/json");

    private final List<Representation<?>> representations = new ArrayList<Representation<?>>();
    private ResourceMetadata meta;

    public ResourceMetadata getMeta() {
        return meta;
    }

    void putMeta(ResourceMetadata meta) {
        this.meta = meta;
    }

    protected void addRepresentation(Representation<?> representation) {
        representations.add(representation);
    }

    public Representation getRepresentation(String mediaType) {
        return getRepresentation(MediaType.valueOf(mediaType));
    }

    /**
     * An added representation of exactly this type, or of the same type/subtype ignoring parameters;
     * else a built-in writer; else an added one matching by wildcard.
     */
    public Representation getRepresentation(MediaType mediaType) {
        Representation<?> r = findAdded(mediaType, false);
        if (r == null) {
            r = builtIn(mediaType);
        }
        if (r == null) {
            r = findAdded(mediaType, true);
        }
        if (r == null) {
            throw new RestException(RestErrorCodes.INTERNAL_SERVER_ERROR);
        }
        return r;
    }

    Representation<?> findAdded(MediaType mediaType, boolean wildcards) {
        for (Representation<?> r : representations) {
            if (r.getMediaType().equals(mediaType)) {
                return r;
            }
        }
        if (!wildcards && mediaType.toString().contains("*")) {
            return null;
        }
        for (Representation<?> r : representations) {
            if (r.getMediaType().matches(mediaType)) {
                return r;
            }
        }
        return null;
    }

    /** The framework's own representation for the type, or null. */
    abstract Representation<?> builtIn(MediaType mediaType);

    interface Body {
        void write(Writer writer) throws IOException;
    }

    Representation<?> writer(String mediaType, final Body body) {
        CharDataRepresentation<Resource> r = new CharDataRepresentation<Resource>() {
            public void to(Writer writer) throws IOException {
                body.write(writer);
            }

            public void from(Reader reader) {
                throw new UnsupportedOperationException();
            }
        };
        r.setMediaType(MediaType.valueOf(mediaType));
        r.setResource(this);
        return r;
    }

    static String date(Date date) {
        return date == null ? null : DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }

    /** id, title, updated, author, links and categories. */
    static void atomHead(Xml x, ResourceMetadata m) throws IOException {
        x.element("id", m.getId());
        x.element("title", m.getTitle() == null ? "" : m.getTitle());
        x.element("updated", date(m.getUpdated()));
        if (m.getOwner() != null) {
            x.start("author").element("name", m.getOwner()).end();
        }
        for (LinkBean l : m.getLinks()) {
            x.start("link").attr("rel", l.getRel()).attr("type", l.getType()).attr("href", l.getHref())
                    .attr("title", l.getTitle()).end();
        }
        for (CategoryBean c : m.getCategories()) {
            x.start("category").attr("scheme", c.getScheme()).attr("term", c.getTerm()).attr("label", c.getLabel());
            for (Map.Entry<String, String> a : c.getExtAttributes().entrySet()) {
                x.attr(a.getKey(), a.getValue());
            }
            x.end();
        }
    }

    static void atomText(Xml x, String name, TextBean text) throws IOException {
        if (text != null) {
            x.start(name).attr("type", text.getAtomType()).attr("xml:lang", text.getLang())
                    .text(text.getText() == null ? "" : text.getText()).end();
        }
    }

    static Map<String, Object> jsonHead(ResourceMetadata m) {
        List<Object> links = new ArrayList<Object>();
        for (LinkBean l : m.getLinks()) {
            links.add(Json.object("rel", l.getRel(), "type", l.getType(), "href", l.getHref(), "title", l.getTitle()));
        }
        List<Object> categories = new ArrayList<Object>();
        for (CategoryBean c : m.getCategories()) {
            Map<String, Object> cat = Json.object("scheme", c.getScheme(), "term", c.getTerm(), "label", c.getLabel());
            cat.putAll(c.getExtAttributes());
            categories.add(cat);
        }
        return Json.object("id", m.getId(), "title", m.getTitle(), "updated", date(m.getUpdated()),
                "author", m.getOwner(), "xmlBase", m.getXmlBase(), "links", links, "categories", categories);
    }

    static Object jsonText(TextBean text) {
        return text == null ? null : Json.object("type", text.getAtomType(), "lang", text.getLang(), "text", text.getText());
    }
}
