package com.hp.systinet.platform.rest;

/**
 * Constants of the platform REST module.
 */
public final class PlatformRestConstants {

    /** Name of the extension attribute on atom:category that carries the parent category's term. */
    public static final String CATEGORY_PARENT_ATTRIBUTE = "parent";

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private PlatformRestConstants() {
    }
}
