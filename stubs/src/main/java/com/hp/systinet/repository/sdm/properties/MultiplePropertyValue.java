// Stand-in for the repository server's API: the value of a multi-valued property, a list of single values.
package com.hp.systinet.repository.sdm.properties;

import java.util.ArrayList;
import java.util.Collection;

public class MultiplePropertyValue extends ArrayList<SinglePropertyValue> implements PropertyValue {

    public MultiplePropertyValue() {
    }

    public MultiplePropertyValue(Collection<? extends SinglePropertyValue> values) {
        super(values);
    }
}
