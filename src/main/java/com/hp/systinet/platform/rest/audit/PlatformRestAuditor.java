/*
 * Turns each received REST request into an audit event through RestEvent.createEvent and passes it
 * to EventDispatcher.fire.
 */
package com.hp.systinet.platform.rest.audit;

import com.hp.systinet.audit.EventDispatcher;

import org.hp.symphony.rest.server.RestContext;

public class PlatformRestAuditor {

    public static void onRequestReceived(RestContext rc) {
        EventDispatcher.fire(RestEvent.createEvent(rc));
    }
}
