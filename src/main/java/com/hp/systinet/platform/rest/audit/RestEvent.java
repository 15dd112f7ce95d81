/*
 * Maps the HTTP method of a REST request to one of the enum's event kinds, then builds an audit
 * event under one shared base descriptor made from BASE_ID and CATEGORY.
 */
package com.hp.systinet.platform.rest.audit;

import com.hp.systinet.audit.Event;
import com.hp.systinet.audit.EventBaseDescriptor;
import com.hp.systinet.audit.EventFactory;
import com.hp.systinet.audit.EventResult;
import com.hp.systinet.platform.rest.l10n.Messages;

import org.hp.symphony.rest.server.RestContext;

public enum RestEvent {

    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    UNKNOWN_METHOD;
    
    private static final String CATEGORY = "platform.rest.atom";
    public static final long BASE_ID = 12700;
    private static final EventBaseDescriptor BASE = new EventBaseDescriptor(BASE_ID, CATEGORY);

    public static EventBaseDescriptor getBaseDescriptor() {
        return BASE;
    }

    public static Event createEvent(RestContext rc) {
        RestEvent restEvent = UNKNOWN_METHOD;
        String method = rc.getMethod();
        if (method != null) {
            // Trimming and upper-casing lets " get " match GET. A null method, or a name that is
            // not a constant here (PATCH, for example), makes the code fall back to
            // UNKNOWN_METHOD; for names that are not constants, this happens because valueOf
            // throws.
            method = method.trim().toUpperCase();
            try {
                restEvent = RestEvent.valueOf(method);
            } catch (IllegalArgumentException ex) {
                restEvent = UNKNOWN_METHOD;
            }
        }
        // The event has result INFO and carries the request path. Its detail text is the request
        // URI followed by a localized message.
        return EventFactory.getInstance().createEvent(getBaseDescriptor(), restEvent, EventResult.INFO, rc.getRequestPath(),
                "url: " + rc.getRequestURI() + ", " + Messages.getString("DispatcherParent.requestReceived")); //$NON-NLS-1$
    }
}
