// Stand-in for the product's audit module: the outcome recorded with an event.
package com.hp.systinet.audit;

public enum EventResult {
    INFO, SUCCESS, FAILURE
}
