// Stand-in for the REST framework's document resource: entry metadata plus a domain object; built-in Atom entry and JSON.
package org.hp.symphony.rest.resource.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;

public class DocumentResource<T> extends Resource {

    private T data;

    public DocumentResource() {
    }

    public DocumentResource(DocumentMetadata meta, T data) {
        setMeta(meta);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMeta(DocumentMetadata meta) {
        putMeta(meta);
    }

    @Override
    Representation<?> builtIn(MediaType mediaType) {
        if (mediaType.matches(MediaType.ATOM)) {
            return writer("application/atom+xml;type=entry", w -> writeEntry(new Xml(w), true));
        }
        if (mediaType.matches(JSON)) {
            return writer("application/json", w -> w.write(Json.write(toJson())));
        }
        return null;
    }

    void writeEntry(Xml x, boolean root) throws IOException {
        DocumentMetadata m = (DocumentMetadata) getMeta();
        x.start("entry");
        if (root) {
            x.attr("xmlns", Xml.ATOM_NS);
        }
        x.attr("xml:base", m.getXmlBase());
        atomHead(x, m);
        atomText(x, "summary", m.getSummary());
        x.element("published", date(m.getPublished()));
        LinkedContentBean linked = m.getContentLinked();
        if (linked != null) {
            x.start("content").attr("type", linked.getType()).attr("src", linked.getSrc()).end();
        }
        String inline = inlineContent();
        if (inline != null) {
            x.start("content").attr("type", m.getContentInlinedOther().toString());
            String type = m.getContentInlinedOther().toString().split(";")[0];
            if (type.endsWith("/xml") || type.endsWith("+xml")) {
                x.raw(inline);
            } else {
                x.text(inline);
            }
            x.end();
        }
        x.end();
    }

    /** This resource's own representation of the inlined content type, rendered; its XML declaration is dropped. */
    private String inlineContent() throws IOException {
        MediaType type = ((DocumentMetadata) getMeta()).getContentInlinedOther();
        Representation<?> r = type == null ? null : findAdded(type, false);
        if (r == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.to(out);
        String s = out.toString(StandardCharsets.UTF_8.name()).replace("\uFEFF", "").trim();
        return s.startsWith("<?xml") ? s.substring(s.indexOf("?>") + 2).trim() : s;
    }

    Map<String, Object> toJson() throws IOException {
        DocumentMetadata m = (DocumentMetadata) getMeta();
        Map<String, Object> json = jsonHead(m);
        json.putAll(Json.object("summary", jsonText(m.getSummary()), "published", date(m.getPublished())));
        LinkedContentBean linked = m.getContentLinked();
        if (linked != null) {
            json.put("content", Json.object("type", linked.getType(), "src", linked.getSrc()));
        }
        String inline = inlineContent();
        if (inline != null) {
            json.put("content", Json.object("type", m.getContentInlinedOther().toString(), "value", inline));
        }
        return json;
    }
}
