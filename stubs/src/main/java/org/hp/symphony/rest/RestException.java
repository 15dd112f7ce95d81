// Stand-in for the REST framework's unchecked error: an error code plus a localized message.
package org.hp.symphony.rest;

import com.hp.symphony.rest.l10n.L10n;

public class RestException extends RuntimeException {

    private final RestErrorCodes errorCode;
    private final L10n l10n;

    public RestException(RestErrorCodes errorCode) {
        this(null, errorCode, null);
    }

    public RestException(L10n message, RestErrorCodes errorCode) {
        this(message, errorCode, null);
    }

    public RestException(L10n message, RestErrorCodes errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.l10n = message;
    }

    public RestErrorCodes getErrorCode() {
        return errorCode;
    }

    public int getHttpStatus() {
        return errorCode.getHttpStatus();
    }

    @Override
    public String getMessage() {
        return l10n != null ? l10n.toString() : errorCode.name();
    }
}
