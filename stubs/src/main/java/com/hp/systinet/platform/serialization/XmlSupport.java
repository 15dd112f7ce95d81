// Stand-in for the product's serialization module: small XML reading and writing helpers of the serializers.
package com.hp.systinet.platform.serialization;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlSupport {

    private XmlSupport() {
    }

    static QName q(String localName) {
        return new QName(RestSerializationConstants.NAMESPACE, localName);
    }

    /** A new document with an empty root element; the cursor is left inside the root. */
    static XmlCursor newDocument(XmlObject[] doc, String rootName) {
        doc[0] = XmlObject.Factory.newInstance();
        XmlCursor c = doc[0].newCursor();
        c.toNextToken();
        c.beginElement(q(rootName));
        c.insertNamespace("", RestSerializationConstants.NAMESPACE);
        return c;
    }

    static void text(XmlCursor c, String name, String value) {
        if (value != null) {
            c.insertElementWithText(q(name), value);
        }
    }

    /** The root element, which must have the given local name. */
    static Element root(XmlObject xml, String localName) throws XmlException {
        Node node = xml == null ? null : xml.getDomNode();
        Element root = null;
        if (node instanceof Element) {
            root = (Element) node;
        } else if (node != null) {
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    root = (Element) n;
                }
            }
        }
        if (root == null || !localName.equals(root.getLocalName())) {
            throw new XmlException("Expected root element '" + localName + "'");
        }
        return root;
    }

    static List<Element> children(Element e) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    static Element child(Element e, String localName) {
        for (Element c : children(e)) {
            if (localName.equals(c.getLocalName())) {
                return c;
            }
        }
        return null;
    }

    static String text(Element e) {
        if (e == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
