/*
 * Holds one shared, eagerly created list to which result listeners are appended; the same listener
 * added twice appears twice.
 */
package com.router.sdk.instant.callback;

import com.b.a.instant.InstantSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of result listeners.
 */
public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    /**
     * Copy-on-write, so listeners can be added from any thread while the list is being iterated.
     */
    private final List<InstantSdk.ResultListener> listeners = new CopyOnWriteArrayList<InstantSdk.ResultListener>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(InstantSdk.ResultListener listener) {
        listeners.add(listener);
    }
}
