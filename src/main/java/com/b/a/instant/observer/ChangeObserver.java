/*
 * Waits for a change notification on one uri, queries that uri and hands the cursor to the
 * CursorHandler. After the first matching notification it unregisters itself. Every instance
 * shares one background HandlerThread, created lazily under a lock, so the callbacks and the query
 * run off the calling thread. onChange unregisters through the context it was given, so the
 * observer has to be registered with that context's content resolver.
 */
package com.b.a.instant.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.b.a.instant.data.CursorHandler;
import com.b.a.instant.util.UrlValidator;

import java.util.Map;

/**
 * Observes a single uri, passes the queried result to the handler and then unregisters itself.
 */
public final class ChangeObserver extends ContentObserver {

    private static Handler callbackHandler = null;

    private static HandlerThread handlerThread = null;

    private static final Object lock = new Object();

    private Context context;
    private Map params;
    private CursorHandler callback;
    private Uri uri;

    public ChangeObserver(Context context, Map params, CursorHandler callback, Uri uri) {
        super(obtainHandler());

        this.context = context;
        this.params = params;
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The one-argument form passes the stored uri on to the uri-aware version. With no uri, it
        // only unregisters.
        if (uri != null) {
            onChange(selfChange, uri);
        } else if (context != null) {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public final void onChange(boolean selfChange, Uri result) {
        // Notifications for any other uri are ignored and the observer stays registered; with a
        // null context nothing is queried or unregistered.
        if (uri != null && uri.equals(result) && context != null) {
            if (callback != null) {
                callback.onResult(UrlValidator.query(context, result));
            }

            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    private static Handler obtainHandler() {
        synchronized (lock) {
            // The thread is recreated if it has quit or died, so observers built later still get a
            // live looper.
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new HandlerThread("instant_callback");
                handlerThread.start();

                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    callbackHandler = new Handler(looper);
                } else {
                    // Fallback that binds to the calling thread's looper; it throws if that thread
                    // has no Looper.
                    callbackHandler = new Handler();
                }
            }

            return callbackHandler;
        }
    }
}
