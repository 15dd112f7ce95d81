// Stand-in for the repository server's implementation: the in-memory artifact store (revisions per UUID,
// content per revision), search, relations, domains and identifier lookups.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.DataTransformService;
import com.hp.systinet.repository.IdentifierResolver;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.generated.propertygroups.RestPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.TransformContext;

import java.io.InputStream;
import java.math.BigInteger;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryRepository implements RepositoryService, RelationResolver, IdentifierResolver, DataTransformService,
        DomainService, ArtifactTool {

    private static final ArtifactPartSelector END_PARTS = new ArtifactPartSelector("name", "description");

    /** One revision of an artifact: all its property values (system ones included) and its content. */
    private static final class Revision {
        final Map<String, PropertyValue> properties;
        final ArtifactData data;

        Revision(Map<String, PropertyValue> properties, ArtifactData data) {
            this.properties = properties;
            this.data = data;
        }

        Object get(String name) {
            return Search.plain(properties.get(name));
        }
    }

    private final MemoryModel model;
    private final Map<Uuid, List<Revision>> store = new LinkedHashMap<>();
    private final Map<String, Domain> domains = new LinkedHashMap<>();
    private long lastTime;

    /** Loads the seed file /seed.xml. */
    public MemoryRepository(MemoryModel model) {
        this.model = model;
        new SeedLoader(model, this).load();
    }

    // ---- reading

    public synchronized ArtifactBase getArtifact(GetCommand command) {
        List<Revision> revisions = store.get(command.getUuid());
        if (revisions == null) {
            return null;
        }
        Revision found = null;
        if (command.getRevisionNumber() != null) {
            int number = command.getRevisionNumber();
            found = number >= 1 && number <= revisions.size() ? revisions.get(number - 1) : null;
        } else if (command.getRevisionDate() != null) {
            found = at(revisions, command.getRevisionDate());
        } else {
            found = last(revisions);
        }
        return found == null ? null : instantiate(found, command.getArtifactPartSelector());
    }

    public ArtifactBase getArtifact(Uuid uuid) {
        return getArtifact(uuid, ArtifactPartSelector.ALL_PROPERTIES);
    }

    public ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector) {
        GetCommand command = new GetCommand(uuid);
        command.setArtifactPartSelector(selector);
        return getArtifact(command);
    }

    public synchronized List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector selector) {
        List<ArtifactBase> result = new ArrayList<>();
        for (Uuid uuid : uuids) {
            ArtifactBase artifact = getArtifact(uuid, selector);
            if (artifact != null) {
                result.add(artifact);
            }
        }
        return result;
    }

    public synchronized List<ArtifactBase> findArtifacts(FindCommand command) {
        List<ArtifactBase> result = new ArrayList<>();
        List<Revision> candidates = new ArrayList<>();
        for (List<Revision> revisions : store.values()) {
            if (command.isHistorical()) {
                for (Revision r : revisions) {
                    if (command.getSliceTime() == null || !((Date) r.get("_revisionTimestamp")).after(command.getSliceTime())) {
                        candidates.add(r);
                    }
                }
            } else {
                Revision r = command.getSliceTime() == null ? last(revisions) : at(revisions, command.getSliceTime());
                if (r != null) {
                    candidates.add(r);
                }
            }
        }
        for (Revision r : candidates) {
            ArtifactDescriptor type = descriptor(r);
            if (!type.isSubtypeOf(command.getSdmName())
                    || (command.getSearchSystemModel() == FindCommand.SearchSystemModel.NO_SYSTEM_MODEL && "sys".equals(type.getModelId()))) {
                continue;
            }
            ArtifactBase full = instantiate(r, ArtifactPartSelector.ALL_PROPERTIES);
            if (Search.matches(command.getFilter(), full)) {
                result.add(full);
            }
        }
        if (command.getOrder() != null) {
            result.sort(Search.comparator(command.getOrder()));
        }
        if (command.getPaging() != null) {
            int from = Math.min(Math.max(command.getPaging().getFirst(), 0), result.size());
            int to = command.getPaging().getCount() < 0 ? result.size() : Math.min(result.size(), from + command.getPaging().getCount());
            result = new ArrayList<>(result.subList(from, to));
        }
        for (int i = 0; i < result.size(); i++) {
            ArtifactBase full = result.get(i);
            result.set(i, instantiate(store.get(full.get_uuid()).get(full.get_revision() - 1), command.getArtifactPartSelector()));
        }
        return result;
    }

    public synchronized void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector) {
        List<Revision> revisions = store.get(artifact.get_uuid());
        if (revisions == null) {
            throw new RepositoryException("artifact not found: " + artifact.get_uuid());
        }
        int revision = artifact.get_revision();
        fill(artifact, revision >= 1 && revision <= revisions.size() ? revisions.get(revision - 1) : last(revisions), selector);
    }

    public synchronized ArtifactData getArtifactData(Uuid uuid, int revision) {
        List<Revision> revisions = store.get(uuid);
        return revisions == null || revision < 1 || revision > revisions.size() ? null : revisions.get(revision - 1).data;
    }

    public synchronized ArtifactData getArtifactData(Uuid uuid) {
        List<Revision> revisions = store.get(uuid);
        return revisions == null ? null : last(revisions).data;
    }

    // ---- writing

    public synchronized ArtifactBase createArtifact(ArtifactBase artifact, ArtifactData data) {
        String user = caller();
        ArtifactDescriptor type = artifact.getArtifactDescriptor();
        if (type.isAbstract()) {
            throw new RepositoryException("cannot create an artifact of abstract type " + type.getSdmName());
        }
        Uuid uuid = artifact.get_uuid() != null ? artifact.get_uuid() : Uuid.random();
        if (store.containsKey(uuid)) {
            throw new RepositoryException("artifact already exists: " + uuid);
        }
        Map<String, PropertyValue> properties = new LinkedHashMap<>();
        copyProperties(artifact, type, properties);
        String domain = artifact.get_domainId();
        Date now = now();
        put(properties, "_uuid", uuid);
        put(properties, "_artifactSdmName", type.getSdmName());
        put(properties, "_restName", uniqueRestName(artifact.getName(), uuid));
        put(properties, "_domainId", domain != null && domains.containsKey(domain) ? domain : defaultDomain());
        put(properties, "_owner", user);
        put(properties, "_deleted", Boolean.FALSE);
        if (data != null && type.isPropertyDefined("contentType")) {
            put(properties, "contentType", data.getContentType());
            put(properties, "dataLength", data.getLength());
        }
        store.put(uuid, new ArrayList<>());
        return addRevision(uuid, properties, data, type, user, now);
    }

    public synchronized ArtifactBase updateArtifact(ArtifactBase artifact) {
        UpdateCommand command = new UpdateCommand(artifact);
        return updateArtifact(command);
    }

    public synchronized ArtifactBase updateArtifact(UpdateCommand command) {
        String user = caller();
        ArtifactBase artifact = command.getArtifact();
        Revision current = current(artifact.get_uuid());
        ArtifactDescriptor type = descriptor(current);
        Map<String, PropertyValue> properties = new LinkedHashMap<>(current.properties);
        if (command.isUpdateArtifact()) {
            copyProperties(artifact, type, properties);
        }
        ArtifactData data = current.data;
        if (command.isUpdateData()) {
            data = command.getArtifactData();
            if (type.isPropertyDefined("contentType")) {
                put(properties, "contentType", data == null ? null : data.getContentType());
                put(properties, "dataLength", data == null ? null : data.getLength());
            }
        }
        return addRevision(artifact.get_uuid(), properties, data, type, user, now());
    }

    public synchronized void deleteArtifact(Uuid uuid) {
        setDeleted(uuid, true);
    }

    public synchronized ArtifactBase undeleteArtifact(ArtifactBase artifact) {
        return setDeleted(artifact.get_uuid(), false);
    }

    public synchronized void purgeArtifact(ArtifactBase artifact) {
        caller();
        if (store.remove(artifact.get_uuid()) == null) {
            throw new RepositoryException("artifact not found: " + artifact.get_uuid());
        }
    }

    public synchronized void moveToDomain(ArtifactBase artifact, String domainId) {
        caller();
        if (!domains.containsKey(domainId)) {
            throw new RepositoryException("unknown domain: " + domainId);
        }
        changeInPlace(artifact.get_uuid(), "_domainId", domainId);
        put(artifact, "_domainId", domainId);
    }

    /** Changes the owner of an artifact (in its current revision); for the ACL stand-in. */
    public synchronized void setOwner(Uuid uuid, String owner) {
        caller();
        changeInPlace(uuid, "_owner", owner);
    }

    private void changeInPlace(Uuid uuid, String property, String value) {
        Revision current = current(uuid);
        put(current.properties, property, value);
        put(current.properties, "_changeTimestamp", now());
    }

    private ArtifactBase setDeleted(Uuid uuid, boolean deleted) {
        String user = caller();
        Revision current = current(uuid);
        Map<String, PropertyValue> properties = new LinkedHashMap<>(current.properties);
        put(properties, "_deleted", deleted);
        return addRevision(uuid, properties, current.data, descriptor(current), user, now());
    }

    private ArtifactBase addRevision(Uuid uuid, Map<String, PropertyValue> properties, ArtifactData data,
            ArtifactDescriptor type, String user, Date now) {
        List<Revision> revisions = store.get(uuid);
        put(properties, "_revision", revisions.size() + 1);
        put(properties, "_revisionTimestamp", now);
        put(properties, "_changeTimestamp", now);
        put(properties, "_revisionCreator", user);
        Revision revision = new Revision(properties, data);
        revisions.add(revision);
        return instantiate(revision, ArtifactPartSelector.ALL_PROPERTIES);
    }

    /** Copies the initialised, writable properties of the instance into the map. */
    private void copyProperties(ArtifactBase artifact, ArtifactDescriptor type, Map<String, PropertyValue> into) {
        for (PropertyDescriptor p : type.enumerateProperties()) {
            if (!p.isSystemProperty() && !p.isIncomingRelationship() && artifact.isPropertyInitialized(p.getSdmName())) {
                into.put(p.getSdmName(), copy(p, artifact.getProperty(p.getSdmName())));
            }
        }
    }

    /** The signed-in user; anonymous writes are refused. */
    private static String caller() {
        String user = Caller.get();
        if (user == null) {
            throw new AccessControlException("anonymous users cannot change the repository");
        }
        return user;
    }

    private Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    private String uniqueRestName(String name, Uuid uuid) {
        String base = name == null ? "" : name.trim().toLowerCase().replaceAll("[^a-z0-9._~]+", "-").replaceAll("^-+|-+$", "");
        if (base.isEmpty()) {
            return uuid.toString();
        }
        String candidate = base;
        for (int i = 2; findByRestName("artifactBase", candidate) != null; i++) {
            candidate = base + "-" + i;
        }
        return candidate;
    }

    /** The UUID of the artifact of that type (or a subtype) with that rest name, or null. */
    private Uuid findByRestName(String sdmName, String restName) {
        for (Map.Entry<Uuid, List<Revision>> e : store.entrySet()) {
            Revision r = last(e.getValue());
            if (restName.equals(r.get("_restName")) && descriptor(r).isSubtypeOf(sdmName)) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- loading instances

    private ArtifactBase instantiate(Revision revision, ArtifactPartSelector selector) {
        ArtifactBase artifact = model.newArtifact((String) revision.get("_artifactSdmName"));
        fill(artifact, revision, selector);
        return artifact;
    }

    /** Loads the system properties, the name (part of every artifact's header) and the selected ones of the revision into the instance. */
    private void fill(ArtifactBase artifact, Revision revision, ArtifactPartSelector selector) {
        ArtifactDescriptor type = artifact.getArtifactDescriptor();
        Uuid uuid = (Uuid) revision.get("_uuid");
        List<Relation> relations = new ArrayList<>();
        for (PropertyDescriptor p : type.enumerateProperties()) {
            if (!p.isSystemProperty() && !"name".equals(p.getSdmName()) && !selector.covers(p)) {
                continue;
            }
            PropertyValue value = p.isIncomingRelationship() ? incoming(p, uuid, type.getSdmName(), Boolean.TRUE.equals(revision.get("_deleted")))
                    : copy(p, revision.properties.get(p.getSdmName()));
            if (p.isRelationship() && value != null) {
                for (SinglePropertyValue v : values(value)) {
                    DocumentRelationship relation = (DocumentRelationship) v;
                    if (relation.isOutgoing()) {
                        List<Revision> target = store.get(relation.getTargetId());
                        relation.setEnds(p.getSdmName(), true, uuid, type.getSdmName(), target == null ? null : (String) last(target).get("_artifactSdmName"),
                                target == null, target == null || Boolean.TRUE.equals(last(target).get("_deleted")));
                    }
                    relations.add(relation);
                }
            }
            artifact.setProperty(p.getSdmName(), value);
        }
        if (selector.evaluatePropertiesNames(type).stream().anyMatch(n -> type.getPropertyDescriptor(n).isRelationship())) {
            artifact.setRelations(relations);
        }
    }

    /** The relations of other (current, not deleted) artifacts pointing to this one through the mirrored property. */
    private PropertyValue incoming(PropertyDescriptor p, Uuid uuid, String sdmName, boolean deleted) {
        MultiplePropertyValue result = new MultiplePropertyValue();
        for (List<Revision> revisions : store.values()) {
            Revision source = last(revisions);
            PropertyValue outgoing = source.properties.get(p.getIncomingOf());
            if (outgoing == null || Boolean.TRUE.equals(source.get("_deleted"))) {
                continue;
            }
            for (SinglePropertyValue v : values(outgoing)) {
                if (uuid.equals(((DocumentRelationship) v).getTargetId())) {
                    DocumentRelationship relation = new DocumentRelationship(uuid);
                    relation.setEnds(p.getIncomingOf(), false, (Uuid) source.get("_uuid"), (String) source.get("_artifactSdmName"),
                            sdmName, false, deleted);
                    result.add(relation);
                }
            }
        }
        return result.isEmpty() ? null : p.getPropertyCardinality().isMultiple() ? result : result.get(0);
    }

    // ---- values

    private static List<SinglePropertyValue> values(PropertyValue value) {
        if (value == null) {
            return Collections.emptyList();
        }
        return value instanceof MultiplePropertyValue ? (MultiplePropertyValue) value : Collections.singletonList((SinglePropertyValue) value);
    }

    /** A deep copy of the value, shaped by the property's cardinality, with primitives converted to its type. */
    static PropertyValue copy(PropertyDescriptor p, PropertyValue value) {
        MultiplePropertyValue list = new MultiplePropertyValue();
        for (SinglePropertyValue v : values(value)) {
            SinglePropertyValue copied = copy(p, v);
            if (copied != null) {
                list.add(copied);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return p.getPropertyCardinality().isMultiple() ? list : list.get(0);
    }

    private static SinglePropertyValue copy(PropertyDescriptor p, SinglePropertyValue value) {
        if (value instanceof PrimitiveProperty) {
            Object plain = ((PrimitiveProperty) value).getValue();
            Class<?> type = p.getPropertyTypeDescriptor().getSimplePropertyClass();
            if (plain == null) {
                return null;
            } else if (type == String.class) {
                return new StringProperty(plain.toString());
            }
            return new PrimitiveProperty(plain instanceof String && type != null ? parse(type, (String) plain)
                    : plain instanceof Date ? new Date(((Date) plain).getTime()) : plain);
        } else if (value instanceof Category) {
            Category c = (Category) value;
            return new Category(c.getTaxonomyURI() != null ? c.getTaxonomyURI() : p.getTaxonomyUri(), c.getVal(), c.getName());
        } else if (value instanceof CategoryBag) {
            CategoryBag bag = (CategoryBag) value;
            Set<CategoryGroup> groups = null;
            if (bag.getCategoryGroups() != null) {
                groups = new LinkedHashSet<>();
                for (CategoryGroup g : bag.getCategoryGroups()) {
                    groups.add(new CategoryGroup(g.getTaxonomyURI(), copy(g.getCategories())));
                }
            }
            return new CategoryBag(copy(bag.getCategories()), groups);
        } else if (value instanceof IdentifierBag) {
            return new IdentifierBag(copy(((IdentifierBag) value).getCategories()));
        } else if (value instanceof DocumentRelationship) {
            DocumentRelationship r = (DocumentRelationship) value;
            return r.getTargetId() == null ? null : new DocumentRelationship(r.getTargetId());
        }
        return value;
    }

    private static Set<Category> copy(Set<Category> categories) {
        if (categories == null) {
            return null;
        }
        Set<Category> result = new LinkedHashSet<>();
        for (Category c : categories) {
            result.add(new Category(c.getTaxonomyURI(), c.getVal(), c.getName()));
        }
        return result;
    }

    /** Parses the text of a primitive value of that class. */
    static Object parse(Class<?> type, String text) {
        text = text.trim();
        if (type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == Long.class) {
            return Long.valueOf(text);
        } else if (type == Double.class) {
            return Double.valueOf(text);
        } else if (type == BigInteger.class) {
            return new BigInteger(text);
        } else if (type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == Uuid.class) {
            return new Uuid(text);
        } else if (type == Date.class) {
            return Date.from(text.endsWith("Z") ? Instant.parse(text) : OffsetDateTime.parse(text).toInstant());
        }
        return text;
    }

    private static void put(Map<String, PropertyValue> properties, String name, Object value) {
        properties.put(name, value == null ? null : value instanceof String ? new StringProperty((String) value) : new PrimitiveProperty(value));
    }

    private static void put(ArtifactBase artifact, String name, Object value) {
        artifact.setProperty(name, value instanceof String ? new StringProperty((String) value) : new PrimitiveProperty(value));
    }

    private Revision current(Uuid uuid) {
        List<Revision> revisions = store.get(uuid);
        if (revisions == null) {
            throw new RepositoryException("artifact not found: " + uuid);
        }
        return last(revisions);
    }

    private static Revision last(List<Revision> revisions) {
        return revisions.get(revisions.size() - 1);
    }

    /** The revision valid at that time, or null when the artifact did not exist yet. */
    private static Revision at(List<Revision> revisions, Date time) {
        Revision found = null;
        for (Revision r : revisions) {
            if (!((Date) r.get("_revisionTimestamp")).after(time)) {
                found = r;
            }
        }
        return found;
    }

    private ArtifactDescriptor descriptor(Revision revision) {
        return model.getArtifactDescriptor((String) revision.get("_artifactSdmName"));
    }

    // ---- relations

    public synchronized void resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector endSelector) {
        ArtifactPartSelector parts = END_PARTS.merge(endSelector);
        List<Relation> valid = new ArrayList<>();
        for (Relation r : artifact.getRelations()) {
            DocumentRelationship relation = (DocumentRelationship) r;
            ArtifactBase source = relation.isOutgoing() ? getArtifact(artifact.get_uuid(), parts) : getArtifact(relation.getSourceId(), parts);
            if (source == null || (!relation.isOutgoing() && source.is_deleted())) {
                continue;
            }
            relation.resolve(source, relation.isTargetMissing() ? null : getArtifact(relation.getTargetId(), parts));
            valid.add(relation);
        }
        artifact.setRelations(valid);
    }

    public RestPropertiesGroup asRestProperties(ArtifactBase artifact) {
        if (artifact.get_restName() != null) {
            return artifact;
        }
        ArtifactBase stored = getArtifact(artifact.get_uuid(), ArtifactPartSelector.NO_PROPERTIES);
        String name = stored != null ? stored.get_restName() : artifact.get_uuid().toString();
        return () -> name;
    }

    public synchronized String getTargetArtifactRestName(Relation relation) {
        List<Revision> target = store.get(relation.getTargetId());
        return target == null ? null : (String) last(target).get("_restName");
    }

    /** Resolves "/uuid", "/restName" or "/sdmName/restName". */
    public synchronized Uuid getArtifactUuid(String path) {
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        String last = segments[segments.length - 1];
        try {
            Uuid uuid = new Uuid(last);
            return store.containsKey(uuid) ? uuid : null;
        } catch (IllegalArgumentException e) {
            return findByRestName(segments.length > 1 ? segments[segments.length - 2] : "artifactBase", last);
        }
    }

    public InputStream transformArtifactData(InputStream in, ArtifactBase artifact, TransformContext context) {
        return in;
    }

    // ---- domains

    /** Adds a domain; the first one added is the default domain. */
    public synchronized void addDomain(String domainId, String parentId) {
        domains.put(domainId, new Domain(domainId, parentId));
    }

    private String defaultDomain() {
        return domains.isEmpty() ? "defaultDomain" : domains.keySet().iterator().next();
    }

    public synchronized List<Domain> getChildDomainsDeep(String domainId) {
        List<Domain> result = new ArrayList<>();
        for (Domain d : domains.values()) {
            if (domainId.equals(d.getParentId())) {
                result.add(d);
                result.addAll(getChildDomainsDeep(d.getDomainId()));
            }
        }
        return result;
    }
}
