// Stand-in for the repository server's API: a String value.
package com.hp.systinet.repository.sdm.propertytypes;

public class StringProperty extends PrimitiveProperty {

    public StringProperty(String value) {
        super(value);
    }
}
