// Stand-in for the product's audit module: delivers events to the audit log (log4j logger "audit").
package com.hp.systinet.audit;

import org.apache.log4j.Logger;

public final class EventDispatcher {

    private static final Logger log = Logger.getLogger("audit");

    private EventDispatcher() {
    }

    public static void fire(Event e) {
        try {
            log.info(e);
        } catch (RuntimeException ex) {
            // auditing never fails the request
        }
    }
}
