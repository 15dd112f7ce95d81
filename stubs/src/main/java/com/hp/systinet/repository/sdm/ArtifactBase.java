// Stand-in for the repository server's API: an artifact instance: its properties, which of them are initialised, and its system values.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.generated.propertygroups.RestPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArtifactBase implements RestPropertiesGroup {

    private final ArtifactDescriptor descriptor;
    /** Initialised properties (system ones included); a key with a null value is initialised but empty. */
    private final Map<String, PropertyValue> properties = new LinkedHashMap<>();
    private List<Relation> relations = new ArrayList<>();

    public ArtifactBase(ArtifactDescriptor descriptor) {
        this.descriptor = descriptor;
        properties.put("_artifactSdmName", new PrimitiveProperty(descriptor.getSdmName()));
    }

    public ArtifactDescriptor getArtifactDescriptor() {
        return descriptor;
    }

    public boolean isPropertyInitialized(String name) {
        return properties.containsKey(name);
    }

    public PropertyValue getProperty(String name) {
        return properties.get(name);
    }

    public MultiplePropertyValue getMultiProperty(String name) {
        PropertyValue value = properties.get(name);
        if (value == null || value instanceof MultiplePropertyValue) {
            return (MultiplePropertyValue) value;
        }
        MultiplePropertyValue list = new MultiplePropertyValue();
        list.add((SinglePropertyValue) value);
        return list;
    }

    public void setProperty(String name, PropertyValue value) {
        properties.put(name, value);
    }

    /** The plain Java value of a single-valued property (String, Integer, Date, Uuid, ...) or null. */
    public Object getSimpleValue(String name) {
        PropertyValue value = properties.get(name);
        if (value instanceof PrimitiveProperty) {
            return ((PrimitiveProperty) value).getValue();
        }
        return value instanceof SinglePropertyValue ? ((SinglePropertyValue) value).getStringValue() : null;
    }

    public boolean getBooleanProperty(String name) {
        Object value = getSimpleValue(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public String getStringProperty(String name) {
        Object value = getSimpleValue(name);
        return value == null ? null : value.toString();
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getDescription() {
        return getStringProperty("description");
    }

    public Uuid get_uuid() {
        return (Uuid) getSimpleValue("_uuid");
    }

    public String get_restName() {
        return getStringProperty("_restName");
    }

    public String get_artifactSdmName() {
        return getStringProperty("_artifactSdmName");
    }

    public int get_revision() {
        Object value = getSimpleValue("_revision");
        return value == null ? 0 : ((Number) value).intValue();
    }

    public Date get_revisionTimestamp() {
        return (Date) getSimpleValue("_revisionTimestamp");
    }

    public Date get_changeTimestamp() {
        return (Date) getSimpleValue("_changeTimestamp");
    }

    public String get_revisionCreator() {
        return getStringProperty("_revisionCreator");
    }

    public String get_owner() {
        return getStringProperty("_owner");
    }

    public String get_domainId() {
        return getStringProperty("_domainId");
    }

    public boolean is_deleted() {
        return Boolean.TRUE.equals(getSimpleValue("_deleted"));
    }

    public String toString() {
        return get_artifactSdmName() + "/" + get_uuid() + ";rev=" + get_revision() + " " + properties;
    }
}
