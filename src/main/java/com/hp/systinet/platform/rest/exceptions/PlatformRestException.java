package com.hp.systinet.platform.rest.exceptions;

import com.hp.symphony.rest.l10n.L10n;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;

/**
 * Unchecked error of the platform REST module; the engine answers it with its code's HTTP status.
 */
public class PlatformRestException extends RestException {

    /**
     * Both constructors pass straight to RestException; use the one with a cause when wrapping a
     * lower-level failure, so it stays in the chain.
     */
    public PlatformRestException(L10n message, RestErrorCodes errorCode) {
        super(message, errorCode);
    }

    public PlatformRestException(L10n message, RestErrorCodes errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}
