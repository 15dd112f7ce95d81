// Stand-in for the repository server's implementation: evaluates search filters and orderings on artifacts.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ByPropertyArtifactOrderer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

final class Search {

    private Search() {
    }

    static boolean matches(ArtifactFilter filter, ArtifactBase artifact) {
        return filter == null || matches(filter, artifact, 0);
    }

    /** Evaluates the filter on a node (an artifact or a value inside it) whose path so far has depth segments. */
    private static boolean matches(ArtifactFilter filter, Object node, int depth) {
        if (filter instanceof PropertyFilter) {
            PropertyFilter pf = (PropertyFilter) filter;
            for (Object value : collect(node, pf.getPath(), depth)) {
                if (test(value, pf)) {
                    return true;
                }
            }
            return false;
        }
        if (filter.isExistQuantifier()) {
            // "some element satisfies the whole filter": walk to the elements at the paths' common prefix
            List<String[]> paths = new ArrayList<>();
            leafPaths(filter, paths);
            int prefix = commonPrefix(paths);
            if (prefix > depth) {
                List<Object> elements = new ArrayList<>();
                walk(node, Arrays.copyOf(paths.get(0), prefix), depth, false, elements);
                for (Object element : elements) {
                    if (combine(filter, element, prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return combine(filter, node, depth);
    }

    private static boolean combine(ArtifactFilter filter, Object node, int depth) {
        for (ArtifactFilter child : filter.getChildren()) {
            if (matches(child, node, depth) != filter.isAnd()) {
                return !filter.isAnd();
            }
        }
        return filter.isAnd();
    }

    private static void leafPaths(ArtifactFilter filter, List<String[]> into) {
        if (filter instanceof PropertyFilter) {
            into.add(((PropertyFilter) filter).getPath());
        }
        for (ArtifactFilter child : filter.getChildren()) {
            leafPaths(child, into);
        }
    }

    /** Length of the path prefix shared by all paths, leaving out each path's last segment. */
    private static int commonPrefix(List<String[]> paths) {
        int length = Integer.MAX_VALUE;
        for (String[] path : paths) {
            length = Math.min(length, path.length - 1);
        }
        for (int i = 0; i < length; i++) {
            for (String[] path : paths) {
                if (!path[i].equals(paths.get(0)[i])) {
                    return i;
                }
            }
        }
        return paths.isEmpty() ? 0 : length;
    }

    /** The plain values found at path[from..] under the node; collections contribute each element. */
    static List<Object> collect(Object node, String[] path, int from) {
        List<Object> result = new ArrayList<>();
        walk(node, path, from, true, result);
        return result;
    }

    private static void walk(Object node, String[] path, int i, boolean plain, List<Object> result) {
        if (node instanceof Collection) {
            for (Object element : (Collection<?>) node) {
                walk(element, path, i, plain, result);
            }
        } else if (node != null && i == path.length) {
            result.add(plain ? plain(node) : node);
        } else if (node != null) {
            walk(step(node, path[i]), path, i + 1, plain, result);
        }
    }

    private static Object step(Object node, String name) {
        if (node instanceof ArtifactBase) {
            return ((ArtifactBase) node).getProperty(name);
        } else if (node instanceof Category) {
            Category c = (Category) node;
            return "val".equals(name) ? c.getVal() : "taxonomyURI".equals(name) ? c.getTaxonomyURI() : "name".equals(name) ? c.getName() : null;
        } else if (node instanceof CategoryBag) {
            CategoryBag bag = (CategoryBag) node;
            return "categories".equals(name) ? bag.getCategories() : "categoryGroups".equals(name) ? bag.getCategoryGroups() : null;
        } else if (node instanceof CategoryGroup) {
            CategoryGroup group = (CategoryGroup) node;
            return "categories".equals(name) ? group.getCategories() : "taxonomyURI".equals(name) ? group.getTaxonomyURI() : null;
        } else if (node instanceof IdentifierBag) {
            return "categories".equals(name) ? ((IdentifierBag) node).getCategories() : null;
        }
        return null;
    }

    /** The plain Java value of a property value (filter values may come wrapped or raw). */
    static Object plain(Object value) {
        if (value instanceof PrimitiveProperty) {
            return ((PrimitiveProperty) value).getValue();
        } else if (value instanceof DocumentRelationship) {
            return ((DocumentRelationship) value).getTargetId();
        } else if (value instanceof SinglePropertyValue) {
            return ((SinglePropertyValue) value).getStringValue();
        }
        return value;
    }

    private static boolean test(Object actual, PropertyFilter filter) {
        Object expected = plain(filter.getValue());
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (filter.getOperator() == PropertyFilter.Operator.ILIKE) {
            StringBuilder regex = new StringBuilder();
            for (char c : expected.toString().toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                    .matcher(actual.toString()).matches();
        }
        return compare(actual, expected) == 0;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } else if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        } else if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(Boolean.parseBoolean(a.toString()), Boolean.parseBoolean(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    static Comparator<ArtifactBase> comparator(ArtifactOrderer orderer) {
        Comparator<ArtifactBase> result = (a, b) -> 0;
        for (ByPropertyArtifactOrderer key : orderer.getKeys()) {
            Comparator<ArtifactBase> byKey = (a, b) -> compareForOrder(first(a, key.getPropertyName()), first(b, key.getPropertyName()));
            result = result.thenComparing(key.getDirection() == ArtifactOrderer.OrderDirection.DESCENDING ? byKey.reversed() : byKey);
        }
        return result;
    }

    private static Object first(ArtifactBase artifact, String property) {
        List<Object> values = collect(artifact, new String[] {property}, 0);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Nulls first, strings case-insensitively. */
    private static int compareForOrder(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return compare(a, b);
    }
}
