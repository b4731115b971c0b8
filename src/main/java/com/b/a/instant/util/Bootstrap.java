package com.b.a.instant.util;

/**
 * One-time start of the sdk.
 */
public final class Bootstrap {

    /**
     * Nothing has to be prepared ahead: the callback thread and the listener registry are created
     * on first use.
     */
    public static void initialize() {
    }
}
