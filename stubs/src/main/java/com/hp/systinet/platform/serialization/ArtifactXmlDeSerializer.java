// Stand-in for the product's serialization module: turns an artifact into XML and back.
package com.hp.systinet.platform.serialization;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;

/**
 * Format (namespace {@link RestSerializationConstants#NAMESPACE}): the root &lt;artifact> holds
 * &lt;_artifactSdmName> first, then one element per value named after the property (repeated for
 * multi-valued ones). Primitive values are text (dates in ISO 8601); categories hold &lt;taxonomyURI>,
 * &lt;val>, &lt;name>; category bags hold &lt;categories> and &lt;categoryGroups> (&lt;taxonomyURI>,
 * &lt;categories>); identifier bags hold &lt;categories>; relationships are empty elements with the
 * href of the other end. Parsing marks as initialised only the properties present.
 */
public class ArtifactXmlDeSerializer {

    private static final String TYPE = "_artifactSdmName";

    private ArtifactFactory artifactFactory;
    private ValuesFactory valuesFactory;
    private RepositoryService repositoryService;

    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public XmlObject serializeArtifact(ArtifactBase artifact, SerializationHrefBuilder hrefs, ArtifactPartSelector parts) {
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        List<String> names = (parts == null ? ArtifactPartSelector.ALL_PROPERTIES : parts).evaluatePropertiesNames(descriptor);
        XmlObject[] doc = new XmlObject[1];
        XmlCursor c = XmlSupport.newDocument(doc, "artifact");
        XmlSupport.text(c, TYPE, descriptor.getSdmName());
        for (PropertyDescriptor p : descriptor.enumerateProperties()) {
            String name = p.getSdmName();
            if (name.equals(TYPE) || !names.contains(name) || !artifact.isPropertyInitialized(name)) {
                continue;
            }
            PropertyValue value = artifact.getProperty(name);
            if (value instanceof Collection) {
                for (Object single : (Collection<?>) value) {
                    writeValue(c, p, (SinglePropertyValue) single, hrefs);
                }
            } else if (value != null) {
                writeValue(c, p, (SinglePropertyValue) value, hrefs);
            }
        }
        c.dispose();
        return doc[0];
    }

    public ArtifactBase deserializeArtifact(XmlObject xml, ArtifactPartSelector parts) throws XmlException {
        Element root = XmlSupport.root(xml, "artifact");
        String sdmName = XmlSupport.text(XmlSupport.child(root, TYPE));
        ArtifactBase artifact = sdmName == null ? null : artifactFactory.newArtifact(sdmName);
        if (artifact == null) {
            throw new XmlException("Missing or unknown artifact type in <" + TYPE + ">: " + sdmName);
        }
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        List<String> allowed = parts.evaluatePropertiesNames(descriptor);
        Map<String, List<Element>> byName = new LinkedHashMap<String, List<Element>>();
        for (Element e : XmlSupport.children(root)) {
            String name = e.getLocalName();
            if (descriptor.getPropertyDescriptor(name) == null) {
                throw new XmlException("Property '" + name + "' is not defined on " + sdmName);
            }
            byName.computeIfAbsent(name, k -> new ArrayList<Element>()).add(e);
        }
        for (Map.Entry<String, List<Element>> entry : byName.entrySet()) {
            PropertyDescriptor p = descriptor.getPropertyDescriptor(entry.getKey());
            if (entry.getKey().equals(TYPE) || !allowed.contains(entry.getKey()) || p.isIncomingRelationship()) {
                continue;
            }
            List<SinglePropertyValue> values = new ArrayList<SinglePropertyValue>();
            for (Element e : entry.getValue()) {
                SinglePropertyValue value = readValue(e, p);
                if (value != null) {
                    values.add(value);
                }
            }
            if (p.getPropertyCardinality().isMultiple()) {
                artifact.setProperty(p.getSdmName(), values.isEmpty() ? null : new MultiplePropertyValue(values));
            } else if (entry.getValue().size() > 1) {
                throw new XmlException("Property '" + p.getSdmName() + "' has a single value");
            } else {
                artifact.setProperty(p.getSdmName(), values.isEmpty() ? null : values.get(0));
            }
        }
        return artifact;
    }

    // ---- writing

    private void writeValue(XmlCursor c, PropertyDescriptor p, SinglePropertyValue value, SerializationHrefBuilder hrefs) {
        String name = p.getSdmName();
        if (value instanceof DocumentRelationship) {
            c.beginElement(XmlSupport.q(name));
            c.insertAttributeWithValue("href", hrefs.buildArtifactHref((DocumentRelationship) value, p.isIncomingRelationship()));
            c.toNextToken();
        } else if (value instanceof Category) {
            c.beginElement(XmlSupport.q(name));
            writeCategory(c, (Category) value);
            c.toNextToken();
        } else if (value instanceof CategoryBag || value instanceof IdentifierBag) {
            c.beginElement(XmlSupport.q(name));
            Set<Category> categories = value instanceof CategoryBag ? ((CategoryBag) value).getCategories() : ((IdentifierBag) value).getCategories();
            writeCategories(c, categories);
            if (value instanceof CategoryBag && ((CategoryBag) value).getCategoryGroups() != null) {
                for (CategoryGroup group : ((CategoryBag) value).getCategoryGroups()) {
                    c.beginElement(XmlSupport.q("categoryGroups"));
                    XmlSupport.text(c, "taxonomyURI", group.getTaxonomyURI());
                    writeCategories(c, group.getCategories());
                    c.toNextToken();
                }
            }
            c.toNextToken();
        } else {
            Object plain = value instanceof PrimitiveProperty ? ((PrimitiveProperty) value).getValue() : value.getStringValue();
            if (plain != null) {
                c.insertElementWithText(XmlSupport.q(name), plain instanceof Date ? ((Date) plain).toInstant().toString() : plain.toString());
            }
        }
    }

    private void writeCategories(XmlCursor c, Set<Category> categories) {
        if (categories != null) {
            for (Category category : categories) {
                c.beginElement(XmlSupport.q("categories"));
                writeCategory(c, category);
                c.toNextToken();
            }
        }
    }

    private void writeCategory(XmlCursor c, Category category) {
        XmlSupport.text(c, "taxonomyURI", category.getTaxonomyURI());
        XmlSupport.text(c, "val", category.getVal());
        XmlSupport.text(c, "name", category.getName());
    }

    // ---- reading

    private SinglePropertyValue readValue(Element e, PropertyDescriptor p) throws XmlException {
        switch (p.getPropertyKind()) {
            case RELATIONSHIP:
                return new DocumentRelationship(resolveHref(XmlSupport.attr(e, "href")));
            case CATEGORY:
                return readCategory(e, p.getTaxonomyUri());
            case COMPOUND:
                Set<Category> categories = readCategories(e);
                if ("identifierBag".equals(p.getPropertyTypeDescriptor().getName())) {
                    return new IdentifierBag(categories);
                }
                Set<CategoryGroup> groups = new LinkedHashSet<CategoryGroup>();
                for (Element g : XmlSupport.children(e)) {
                    if ("categoryGroups".equals(g.getLocalName())) {
                        groups.add(new CategoryGroup(XmlSupport.text(XmlSupport.child(g, "taxonomyURI")), readCategories(g)));
                    }
                }
                return new CategoryBag(categories, groups.isEmpty() ? null : groups);
            default:
                String text = XmlSupport.text(e);
                return text.isEmpty() ? null : valuesFactory.asSinglePropertyValue(parse(text, p));
        }
    }

    private Set<Category> readCategories(Element parent) throws XmlException {
        Set<Category> result = new LinkedHashSet<Category>();
        for (Element e : XmlSupport.children(parent)) {
            if ("categories".equals(e.getLocalName())) {
                result.add(readCategory(e, null));
            }
        }
        return result.isEmpty() ? null : result;
    }

    private Category readCategory(Element e, String defaultTaxonomyUri) throws XmlException {
        String val = XmlSupport.text(XmlSupport.child(e, "val"));
        if (val == null) {
            throw new XmlException("A category needs <val>");
        }
        String uri = XmlSupport.text(XmlSupport.child(e, "taxonomyURI"));
        return new Category(uri != null ? uri : defaultTaxonomyUri, val, XmlSupport.text(XmlSupport.child(e, "name")));
    }

    private Object parse(String text, PropertyDescriptor p) throws XmlException {
        Class<?> type = p.getPropertyTypeDescriptor().getSimplePropertyClass();
        try {
            if (type == null || type == String.class) {
                return text;
            } else if (type == Integer.class) {
                return Integer.valueOf(text);
            } else if (type == Long.class) {
                return Long.valueOf(text);
            } else if (type == BigInteger.class) {
                return new BigInteger(text);
            } else if (type == Double.class) {
                return Double.valueOf(text);
            } else if (type == Boolean.class) {
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException("not a boolean");
                }
                return Boolean.valueOf(text);
            } else if (type == Date.class) {
                return Date.from(OffsetDateTime.parse(text).toInstant());
            } else if (type == Uuid.class) {
                return valuesFactory.toUuid(text);
            }
            throw new IllegalArgumentException("unsupported type " + type.getName());
        } catch (RuntimeException e) {
            throw new XmlException("Bad value '" + text + "' of property '" + p.getSdmName() + "': " + e.getMessage());
        }
    }

    /** The UUID of the artifact an href points to: its last path segment is a UUID or a rest name. */
    private Uuid resolveHref(String href) throws XmlException {
        if (href == null) {
            throw new XmlException("A relationship needs an href");
        }
        String path = href.replaceAll("[?#].*", "");
        String segment = path.substring(path.lastIndexOf('/') + 1).replaceAll(";.*", "");
        segment = URLDecoder.decode(segment, StandardCharsets.UTF_8);
        try {
            return valuesFactory.toUuid(segment);
        } catch (IllegalArgumentException notUuid) {
            List<ArtifactBase> found = repositoryService.findArtifacts(new FindCommand("artifactBase", new PropertyFilter("_restName", segment)));
            if (found.isEmpty()) {
                throw new XmlException("No artifact at href '" + href + "'");
            }
            return found.get(0).get_uuid();
        }
    }
}
