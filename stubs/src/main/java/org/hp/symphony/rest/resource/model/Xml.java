// Stand-in helper of the REST framework's built-in writers: a minimal streaming XML writer with escaping.
package org.hp.symphony.rest.resource.model;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {

    static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    static final String APP_NS = "http://www.w3.org/2007/app";
    static final String OPENSEARCH_NS = "http://a9.com/-/spec/opensearch/1.1/";

    private final Writer w;
    private final Deque<String> open = new ArrayDeque<String>();
    private boolean tagOpen;

    Xml(Writer w) throws IOException {
        this.w = w;
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    Xml start(String name) throws IOException {
        closeTag();
        w.write('<');
        w.write(name);
        open.push(name);
        tagOpen = true;
        return this;
    }

    /** Adds an attribute to the element just started; null values are skipped. */
    Xml attr(String name, Object value) throws IOException {
        if (value != null) {
            w.write(' ' + name + "=\"" + escape(value.toString()) + '"');
        }
        return this;
    }

    Xml text(String text) throws IOException {
        closeTag();
        w.write(escape(text));
        return this;
    }

    /** Writes already well-formed markup unchanged. */
    Xml raw(String markup) throws IOException {
        closeTag();
        w.write(markup);
        return this;
    }

    Xml end() throws IOException {
        String name = open.pop();
        if (tagOpen) {
            w.write("/>");
            tagOpen = false;
        } else {
            w.write("</" + name + ">");
        }
        return this;
    }

    /** A text-only element, skipped when the value is null. */
    Xml element(String name, Object value) throws IOException {
        return value == null ? this : start(name).text(value.toString()).end();
    }

    private void closeTag() throws IOException {
        if (tagOpen) {
            w.write('>');
            tagOpen = false;
        }
    }

    /** Escapes markup characters and drops characters XML 1.0 does not allow. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
