// Stand-in for the repository server's API: a condition on a property value, optionally through a sub-property path.
package com.hp.systinet.repository.criteria.filtering;

public class PropertyFilter extends ArtifactFilter {

    public enum Operator { EQ, ILIKE }

    private final String[] path;
    private final Object value;
    private final Operator operator;

    public PropertyFilter(String property, Object value) {
        this(new String[] {property}, value, Operator.EQ);
    }

    public PropertyFilter(String property, Object value, Operator operator) {
        this(new String[] {property}, value, operator);
    }

    public PropertyFilter(String property, String sub, Object value, Operator operator) {
        this(new String[] {property, sub}, value, operator);
    }

    public PropertyFilter(String property, String sub1, String sub2, String value, Operator operator) {
        this(new String[] {property, sub1, sub2}, value, operator);
    }

    public PropertyFilter(String property, String sub1, String sub2, String sub3, String value, Operator operator) {
        this(new String[] {property, sub1, sub2, sub3}, value, operator);
    }

    private PropertyFilter(String[] path, Object value, Operator operator) {
        super(true, null);
        this.path = path;
        this.value = value;
        this.operator = operator;
    }

    /** The property name followed by the sub-property names. */
    public String[] getPath() {
        return path;
    }

    public Object getValue() {
        return value;
    }

    public Operator getOperator() {
        return operator;
    }
}
