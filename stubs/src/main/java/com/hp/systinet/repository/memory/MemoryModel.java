// Stand-in for the repository server's implementation: the data model, read from the classpath resource /sdm.xml.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.SdmUiLabelResolver;
import com.hp.systinet.repository.sdm.UiLabel;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.structures.SdmHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MemoryModel implements ArtifactRegistry, PropertyGroupRegistry, SdmUiLabelResolver, SdmHolder, ArtifactFactory {

    public static final String DATA_GROUP = "dataAttachmentProperties";

    private final Map<String, PropertyTypeDescriptor> types = new HashMap<>();
    private final Map<String, PropertyGroupDescriptor> groups = new HashMap<>();
    private final Map<String, ArtifactDescriptor> artifacts = new LinkedHashMap<>();
    private final Map<String, String[]> artifactLabels = new HashMap<>();
    private final Map<String, String> propertyLabels = new HashMap<>();

    public MemoryModel() {
        Element root = Xml.parse(getSdmConfigStream()).getDocumentElement();
        for (Element e : Xml.children(root, "propertyType")) {
            Class<?> simpleClass = e.hasAttribute("class") ? Xml.classFor(e.getAttribute("class")) : null;
            PropertyTypeDescriptor type = new PropertyTypeDescriptor(e.getAttribute("name"),
                    PropertyKind.valueOf(e.getAttribute("kind")), simpleClass);
            readSubProperties(e, null, type.getSubProperties());
            types.put(type.getName(), type);
        }
        for (Element e : Xml.children(root, "group")) {
            List<PropertyDescriptor> properties = new ArrayList<>();
            for (Element p : Xml.children(e, "property")) {
                properties.add(readProperty(p));
            }
            groups.put(e.getAttribute("name"), new PropertyGroupDescriptor(e.getAttribute("name"), properties));
        }
        for (Element e : Xml.children(root, "artifact")) {
            String name = e.getAttribute("name");
            ArtifactDescriptor descriptor = new ArtifactDescriptor(name, e.getAttribute("model"),
                    Boolean.parseBoolean(e.getAttribute("abstract")), artifacts.get(e.getAttribute("extends")));
            for (Element p : Xml.children(e, null)) {
                if (p.getTagName().equals("property")) {
                    descriptor.addProperty(readProperty(p));
                } else if (p.getTagName().equals("group")) {
                    descriptor.addPropertyGroup(groups.get(p.getAttribute("ref")));
                }
            }
            artifacts.put(name, descriptor);
            artifactLabels.put(name, new String[] {e.getAttribute("label"), e.getAttribute("multipleLabel")});
        }
    }

    private void readSubProperties(Element parent, SubPropertyDescriptor parentSub, Map<String, SubPropertyDescriptor> into) {
        for (Element s : Xml.children(parent, "sub")) {
            SubPropertyDescriptor sub = new SubPropertyDescriptor(s.getAttribute("name"),
                    s.hasAttribute("class") ? Xml.classFor(s.getAttribute("class")) : null,
                    Boolean.parseBoolean(s.getAttribute("multiple")), parentSub);
            readSubProperties(s, sub, sub.getChildren());
            into.put(sub.getName(), sub);
        }
    }

    private PropertyDescriptor readProperty(Element p) {
        String name = p.getAttribute("name");
        propertyLabels.putIfAbsent(name, p.hasAttribute("label") ? p.getAttribute("label") : name);
        return new PropertyDescriptor(name, types.get(p.getAttribute("type")),
                Boolean.parseBoolean(p.getAttribute("multiple")) ? PropertyCardinality.MULTIPLE : PropertyCardinality.SINGLE,
                Boolean.parseBoolean(p.getAttribute("system")),
                p.hasAttribute("taxonomyUri") ? p.getAttribute("taxonomyUri") : null,
                p.hasAttribute("incomingOf") ? p.getAttribute("incomingOf") : null);
    }

    public ArtifactDescriptor getArtifactDescriptor(String sdmName) {
        return artifacts.get(sdmName);
    }

    public List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        return new ArrayList<>(artifacts.values());
    }

    public PropertyGroupDescriptor getPropertyGroupDescriptor(String groupName) {
        return groups.get(groupName);
    }

    public String getArtifactLabel(String sdmName) {
        String[] labels = artifactLabels.get(sdmName);
        return labels == null ? sdmName : labels[0];
    }

    public String getArtifactMultipleLabel(String sdmName) {
        String[] labels = artifactLabels.get(sdmName);
        return labels == null ? sdmName : labels[1];
    }

    public UiLabel getPropertyLabel(String propertyName) {
        return new UiLabel(propertyLabels.getOrDefault(propertyName, propertyName));
    }

    public InputStream getSdmConfigStream() {
        return MemoryModel.class.getResourceAsStream("/sdm.xml");
    }

    public InputStream getLogicalHierarchyStream() {
        return MemoryModel.class.getResourceAsStream("/logical-hierarchy.xml");
    }

    public ArtifactBase newArtifact(String sdmName) {
        ArtifactDescriptor descriptor = artifacts.get(sdmName);
        if (descriptor == null) {
            return null;
        }
        return descriptor.includesPropertyGroup(DATA_GROUP) ? new DataAttachmentArtifact(descriptor) : new ArtifactBase(descriptor);
    }
}
