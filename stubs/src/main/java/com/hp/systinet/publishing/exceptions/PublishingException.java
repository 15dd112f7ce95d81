// Stand-in for the publishing module: a problem (or warning) found while publishing.
package com.hp.systinet.publishing.exceptions;

public class PublishingException extends RuntimeException {
    private final boolean warning;

    public PublishingException(String message, boolean warning) {
        super(message);
        this.warning = warning;
    }

    public boolean isWarning() {
        return warning;
    }
}
