// Stand-in support (no product counterpart): reads the stand-ins' elements from the classpath seed file /seed.xml.
package com.hp.systinet.sc.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SeedElements {

    private SeedElements() {
    }

    /** The elements of that name in /seed.xml, in document order; none when the file is missing. */
    public static List<Element> read(String tagName) {
        List<Element> result = new ArrayList<Element>();
        try (InputStream in = SeedElements.class.getResourceAsStream("/seed.xml")) {
            if (in == null) {
                return result;
            }
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tagName);
            for (int i = 0; i < nodes.getLength(); i++) {
                result.add((Element) nodes.item(i));
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /seed.xml", e);
        }
    }
}
