// Stand-in for the REST framework's Atom text construct (title/summary/subtitle); type 2 means Atom type="html".
package org.hp.symphony.rest.resource.meta.model;

public class TextBean {

    public static final int TEXT = 1;
    public static final int HTML = 2;

    private final String text;
    private final int type;
    private final String lang;

    public TextBean(String text) {
        this(text, TEXT, null);
    }

    public TextBean(String text, int type, String lang) {
        this.text = text;
        this.type = type;
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public String getAtomType() {
        return type == HTML ? "html" : "text";
    }

    public String getLang() {
        return lang;
    }
}
