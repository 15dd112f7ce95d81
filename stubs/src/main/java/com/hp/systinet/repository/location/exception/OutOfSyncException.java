// Stand-in for the repository server's location API: the listed collection changed or vanished.
package com.hp.systinet.repository.location.exception;

public class OutOfSyncException extends RuntimeException {
    public OutOfSyncException(String message) {
        super(message);
    }
}
