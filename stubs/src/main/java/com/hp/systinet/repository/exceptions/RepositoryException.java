// Stand-in for the repository server's API: a repository failure (unchecked).
package com.hp.systinet.repository.exceptions;

public class RepositoryException extends RuntimeException {

    public RepositoryException(String message) {
        super(message);
    }
}
