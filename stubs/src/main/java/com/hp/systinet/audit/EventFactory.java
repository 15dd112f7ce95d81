// Stand-in for the product's audit module: builds events; the event id is the base id plus the kind's ordinal.
package com.hp.systinet.audit;

public final class EventFactory {

    private static final EventFactory INSTANCE = new EventFactory();

    private EventFactory() {
    }

    public static EventFactory getInstance() {
        return INSTANCE;
    }

    public Event createEvent(EventBaseDescriptor base, Enum<?> kind, EventResult result, String subject, String message) {
        return new Event(base.getBaseId() + kind.ordinal(), base.getCategory(), kind.name(), result, subject, message);
    }
}
