// Stand-in for the repository server's API: selects which properties of an artifact are loaded or written (immutable).
package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArtifactPartSelector {

    private enum Kind { ALL, SYSTEM, RELATIONS, NAMES, MERGE, EXCLUDE }

    public static final ArtifactPartSelector ALL_PROPERTIES = new ArtifactPartSelector(Kind.ALL, null, null);
    public static final ArtifactPartSelector NO_PROPERTIES = new ArtifactPartSelector(new String[0]);
    public static final ArtifactPartSelector RELATIONS = new ArtifactPartSelector(Kind.RELATIONS, null, null);
    public static final ArtifactPartSelector SYSTEM_PROPERTIES = new ArtifactPartSelector(Kind.SYSTEM, null, null);

    private final Kind kind;
    private final Set<String> names = new HashSet<>();
    private final ArtifactPartSelector first;
    private final ArtifactPartSelector second;

    private ArtifactPartSelector(Kind kind, ArtifactPartSelector first, ArtifactPartSelector second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public ArtifactPartSelector(List<String> propertyNames) {
        this(Kind.NAMES, null, null);
        names.addAll(propertyNames);
    }

    public ArtifactPartSelector(String... propertyNames) {
        this(Arrays.asList(propertyNames));
    }

    /** Null elements are skipped. */
    public ArtifactPartSelector(PropertyDescriptor[] properties) {
        this(Kind.NAMES, null, null);
        for (PropertyDescriptor p : properties) {
            if (p != null) {
                names.add(p.getSdmName());
            }
        }
    }

    public ArtifactPartSelector(PropertyGroupDescriptor group) {
        this(group.getProperties().toArray(new PropertyDescriptor[0]));
    }

    /** A new selector covering what either selector covers. */
    public ArtifactPartSelector merge(ArtifactPartSelector other) {
        return new ArtifactPartSelector(Kind.MERGE, this, other);
    }

    /** A new selector covering what this one covers and the other does not. */
    public ArtifactPartSelector exclude(ArtifactPartSelector other) {
        return new ArtifactPartSelector(Kind.EXCLUDE, this, other);
    }

    public boolean covers(PropertyDescriptor p) {
        switch (kind) {
            case ALL:
                return true;
            case SYSTEM:
                return p.isSystemProperty();
            case RELATIONS:
                return p.isRelationship();
            case NAMES:
                return names.contains(p.getSdmName());
            case MERGE:
                return first.covers(p) || second.covers(p);
            default:
                return first.covers(p) && !second.covers(p);
        }
    }

    public List<String> evaluatePropertiesNames(ArtifactDescriptor descriptor) {
        List<String> result = new ArrayList<>();
        for (PropertyDescriptor p : descriptor.enumerateProperties()) {
            if (covers(p)) {
                result.add(p.getSdmName());
            }
        }
        return result;
    }
}
