// Stand-in for the in-house REST framework: builds links to urlets from their templates, one per request.
package org.hp.symphony.rest.server.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.server.RestServlet;
import org.hp.symphony.rest.uri.UriEncoder;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * Hrefs are relative to the REST base (callers set xml:base). By default template values are matrix-escaped
 * while expanding; in relaxed mode they are taken as already escaped.
 */
public class LinkProcessor {

    private boolean relaxedUriEncoding;

    public void setRelaxedUriEncoding(boolean relaxedUriEncoding) {
        this.relaxedUriEncoding = relaxedUriEncoding;
    }

    /** Adds rel="self" and one rel="alternate" (with "alt") per media type the urlet's GET handlers produce. */
    public void generateResponseSystemLinks(ResourceMetadata meta, Object urlet, LinkProperties props, SystemLinks which) {
        String href = href(urlet, props);
        meta.addLink(new LinkBean("self", null, href));
        for (String type : RestServlet.getProducedTypes(urletType(urlet))) {
            meta.addLink(new LinkBean("alternate", type, href + (href.contains("?") ? "&" : "?") + "alt=" + encode(type)));
        }
    }

    /** Adds one link to the target urlet (a class or an instance), its first full template expanded with props. */
    public void generateLink(ResourceMetadata meta, String rel, String type, Object target, LinkProperties props) {
        meta.addLink(new LinkBean(rel, type, href(target, props)));
    }

    /** Makes every href a legal URI reference: characters URIs cannot hold are percent-escaped, '%' is kept. */
    public void convertAllLinksToExpectedForm(ResourceMetadata meta) {
        if (meta == null) {
            return; // plain XML representations carry no Atom metadata
        }
        for (LinkBean link : meta.getLinks()) {
            if (link.getHref() != null) {
                link.setHref(toUriForm(link.getHref()));
            }
        }
    }

    /** As for a single metadata, for the feed and every entry. */
    public void convertAllLinksToExpectedForm(CollectionResource<?> collection) {
        convertAllLinksToExpectedForm(collection.getMeta());
        for (Object entry : collection.getData()) {
            convertAllLinksToExpectedForm(((DocumentResource<?>) entry).getMeta());
        }
    }

    private static Class<?> urletType(Object target) {
        return target instanceof Class ? (Class<?>) target : target.getClass();
    }

    private String href(Object target, LinkProperties props) {
        Map<String, Object> params = props.getTemplateParams();
        if (!relaxedUriEncoding) {
            params = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : props.getTemplateParams().entrySet()) {
                Object v = e.getValue();
                if (v instanceof String[]) {
                    String[] escaped = ((String[]) v).clone();
                    for (int i = 0; i < escaped.length; i++) {
                        escaped[i] = UriEncoder.escapeMatrix(escaped[i], false);
                    }
                    v = escaped;
                } else if (v != null) {
                    v = UriEncoder.escapeMatrix(v.toString(), false);
                }
                params.put(e.getKey(), v);
            }
        }
        StringBuilder href = new StringBuilder(
                new UriTemplate(RestServlet.fullTemplates(urletType(target)).get(0)).expand(params));
        char sep = '?';
        for (Map.Entry<String, String> q : props.getQueryParams().entrySet()) {
            href.append(sep).append(encode(q.getKey()));
            if (q.getValue() != null) {
                href.append('=').append(encode(q.getValue()));
            }
            sep = '&';
        }
        return href.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toUriForm(String href) {
        StringBuilder sb = new StringBuilder();
        for (byte b : href.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }
}
