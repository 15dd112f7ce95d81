// Stand-in for the product's audit module: one audit event.
package com.hp.systinet.audit;

import java.util.Date;

public class Event {

    private final long id;
    private final String category;
    private final String kind;
    private final EventResult result;
    private final String subject;
    private final String message;
    private final Date time = new Date();

    Event(long id, String category, String kind, EventResult result, String subject, String message) {
        this.id = id;
        this.category = category;
        this.kind = kind;
        this.result = result;
        this.subject = subject;
        this.message = message;
    }

    @Override
    public String toString() {
        return String.format("%tFT%<tT id=%d category=%s kind=%s result=%s subject=%s message=%s",
                time, id, category, kind, result, subject, message);
    }
}
