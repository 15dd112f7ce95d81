// Stand-in for the repository server's API: a primitive-wrapper value (Integer, BigInteger, Double, Boolean, Date, Uuid, ...).
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Objects;

public class PrimitiveProperty implements SinglePropertyValue {

    protected Object value;

    public PrimitiveProperty(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public void setStringValue(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(value, ((PrimitiveProperty) o).value);
    }

    public int hashCode() {
        return Objects.hashCode(value);
    }

    public String toString() {
        return getStringValue();
    }
}
