// Stand-in for the repository server's API: a user-interface label.
package com.hp.systinet.repository.sdm;

public class UiLabel {

    private final String text;

    public UiLabel(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    public String toString() {
        return text;
    }
}
