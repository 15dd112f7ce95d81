// Stand-in for the repository server's API: the caller may not perform the operation (unchecked).
package com.hp.systinet.repository.exceptions;

public class AccessControlException extends RuntimeException {

    public AccessControlException(String message) {
        super(message);
    }
}
