// Stand-in for the repository server's implementation: the signed-in user of the current thread (null = anonymous).
package com.hp.systinet.repository.memory;

public final class Caller {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    private Caller() {
    }

    /** The current user name, or null when anonymous. */
    public static String get() {
        return CURRENT.get();
    }

    /** Makes the user (null: anonymous) the caller of this thread and returns the previous one. */
    public static String set(String user) {
        String previous = CURRENT.get();
        if (user == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(user);
        }
        return previous;
    }
}
