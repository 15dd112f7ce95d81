// Stand-in for the REST framework's error codes; each code carries the HTTP status the engine answers with.
package org.hp.symphony.rest;

public enum RestErrorCodes {
    CLIENT_ERROR(400),
    INVALID_PAGING_PARAMETER(400),
    DOCUMENT_NOT_FOUND(404),
    COLLECTION_NOT_FOUND(404),
    METHOD_NOT_ALLOWED(405),
    DOCUMENT_ALREADY_EXISTS(409),
    INTERNAL_SERVER_ERROR(500),
    APPLICATION_ERROR(500);

    private final int httpStatus;

    RestErrorCodes(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
