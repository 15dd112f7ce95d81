// Stand-in for the REST framework's HTTP status constants.
package org.hp.symphony.rest.http;

public enum HttpStatus {
    OK(200), CREATED(201), NO_CONTENT(204), SEE_OTHER(303);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
