// Stand-in for the product's lang module: a mutable holder (subclasses may compute the value lazily).
package com.hp.systinet.lang;

public class Reference<T> {

    private T value;

    public Reference() {
    }

    public Reference(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
