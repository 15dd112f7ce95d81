// Stand-in for the repository server's API: the logical hierarchy of artifact types, read from the document SdmHolder serves.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.SdmHolder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LogicalHierarchy {
    public static final String TAXONOMY_URI = "urn:example.org:logical-hierarchy:artifact-type";

    private final Map<String, GraphNode> nodes = new HashMap<String, GraphNode>();
    private final Mapper mapper = new Mapper();

    /** Reads nodes {@code <node artifact="sdmName" label="...">}, nested for children. */
    public LogicalHierarchy(SdmHolder sdmHolder) throws Exception {
        try (InputStream in = sdmHolder.getLogicalHierarchyStream()) {
            if (in != null)
                read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), null);
        }
    }

    private void read(Element element, GraphNode parent) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "node".equals(n.getNodeName())) {
                Element e = (Element) n;
                GraphNode node = new GraphNode(new Category(TAXONOMY_URI, e.getAttribute("artifact"), e.getAttribute("label")), parent);
                nodes.put(e.getAttribute("artifact"), node);
                read(e, node);
            }
        }
    }

    public Mapper getMapper() {
        return mapper;
    }

    /** Null at the root. */
    public GraphNode getParentNode(GraphNode node) {
        return node.parent;
    }

    public static class GraphNode {
        private final Category primaryCategory;
        private final GraphNode parent;

        GraphNode(Category primaryCategory, GraphNode parent) {
            this.primaryCategory = primaryCategory;
            this.parent = parent;
        }

        public Category getPrimaryCategory() {
            return primaryCategory;
        }
    }

    public class Mapper {
        /** The node of the type or of its nearest supertype in the hierarchy; null when there is none. */
        public GraphNode getLogicalHierarchyNode(ArtifactDescriptor type) {
            for (ArtifactDescriptor d = type; d != null; d = d.getExtendedArtifactDescriptor()) {
                GraphNode node = nodes.get(d.getSdmName());
                if (node != null)
                    return node;
            }
            return null;
        }
    }
}
