// Stand-in for the repository server's implementation: loads domains and artifacts from /seed.xml.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;
import com.hp.systinet.repository.structures.ArtifactData;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;

final class SeedLoader {

    private final MemoryModel model;
    private final MemoryRepository repository;

    SeedLoader(MemoryModel model, MemoryRepository repository) {
        this.model = model;
        this.repository = repository;
    }

    void load() {
        InputStream in = SeedLoader.class.getResourceAsStream("/seed.xml");
        if (in == null) {
            return;
        }
        Element root = Xml.parse(in).getDocumentElement();
        for (Element e : Xml.children(root, "domain")) {
            repository.addDomain(e.getAttribute("id"), e.hasAttribute("parent") ? e.getAttribute("parent") : null);
        }
        String previous = Caller.get();
        try {
            for (Element e : Xml.children(root, "artifact")) {
                Caller.set(e.hasAttribute("creator") ? e.getAttribute("creator") : "admin");
                repository.createArtifact(artifact(e), content(e));
            }
        } finally {
            Caller.set(previous);
        }
    }

    private ArtifactBase artifact(Element e) {
        ArtifactBase artifact = model.newArtifact(e.getAttribute("sdm"));
        if (artifact == null) {
            throw new IllegalStateException("seed: unknown artifact type " + e.getAttribute("sdm"));
        }
        if (e.hasAttribute("uuid")) {
            artifact.setProperty("_uuid", new PrimitiveProperty(new Uuid(e.getAttribute("uuid"))));
        }
        for (Element p : Xml.children(e, null)) {
            PropertyDescriptor property = artifact.getArtifactDescriptor().getPropertyDescriptor(p.getAttribute(
                    p.getTagName().equals("property") ? "name" : "property"));
            if (p.getTagName().equals("property")) {
                add(artifact, property, new PrimitiveProperty(p.getTextContent()));
            } else if (p.getTagName().equals("relation")) {
                add(artifact, property, new DocumentRelationship(new Uuid(p.getAttribute("target"))));
            } else if (p.getTagName().equals("category")) {
                Category category = new Category(p.hasAttribute("taxonomyURI") ? p.getAttribute("taxonomyURI") : property.getTaxonomyUri(),
                        p.getAttribute("val"), p.getAttribute("name"));
                PropertyValue bag = artifact.getProperty(property.getSdmName());
                if (property.getPropertyKind() == PropertyKind.CATEGORY) {
                    add(artifact, property, category);
                } else if (property.getSdmName().equals("identifierBag")) {
                    if (bag == null) {
                        bag = new IdentifierBag(new LinkedHashSet<>());
                        artifact.setProperty("identifierBag", bag);
                    }
                    ((IdentifierBag) bag).getCategories().add(category);
                } else {
                    if (bag == null) {
                        bag = new CategoryBag(new LinkedHashSet<>(), null);
                        artifact.setProperty("categoryBag", bag);
                    }
                    ((CategoryBag) bag).getCategories().add(category);
                }
            }
        }
        return artifact;
    }

    private static void add(ArtifactBase artifact, PropertyDescriptor property, SinglePropertyValue value) {
        if (property.getPropertyCardinality().isMultiple()) {
            MultiplePropertyValue values = artifact.getMultiProperty(property.getSdmName());
            if (values == null) {
                values = new MultiplePropertyValue();
                artifact.setProperty(property.getSdmName(), values);
            }
            values.add(value);
        } else {
            artifact.setProperty(property.getSdmName(), value);
        }
    }

    /** The content element's single XML element, or its text; null when there is none. */
    private static ArtifactData content(Element e) {
        List<Element> contents = Xml.children(e, "content");
        if (contents.isEmpty()) {
            return null;
        }
        Element content = contents.get(0);
        List<Element> elements = Xml.children(content, null);
        String text = elements.isEmpty() ? content.getTextContent() : Xml.toString(elements.get(0));
        return new ArtifactData(text.getBytes(StandardCharsets.UTF_8), content.getAttribute("contentType"));
    }
}
