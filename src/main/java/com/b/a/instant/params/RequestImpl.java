/*
 * Builds a content-provider request together with its result channel. The setters only fill
 * fields, and build() freezes them into a request uri, a random result uri and ContentValues,
 * returning a ResultCallback whose onStart sends. send registers the observer on the result uri
 * and arms a main-looper timeout before inserting. Every outcome reaches the caller's handler
 * through a wrapper that lets only the first answer pass. Because build() takes copies of params
 * and extras and holds its own handler reference, later setters or reset() do not change a
 * callback already built.
 */
package com.b.a.instant.params;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.b.a.instant.InstantSdk;
import com.b.a.instant.data.CursorHandler;
import com.b.a.instant.observer.ChangeObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request to the router app's content provider (authority = the package set with setPackage).
 * <p>
 * onStart registers a {@link ChangeObserver} on a fresh result uri
 * content://&lt;package&gt;/result/&lt;id&gt;, then inserts at content://&lt;package&gt;&lt;path&gt;[?query][#fragment]
 * the values: "params" = JSON of {"m": method, "t": target, putParam entries}, "callback" = the
 * result uri, "action"/"category" when set, and every putExtra entry under its own key. The router
 * stores a row with "code" (INTEGER) and "msg" (TEXT) for the result uri and notifies it; the handler
 * then gets the answer. A refused (null) or failed insert answers CODE_FAIL, no answer within
 * {@link #TIMEOUT_MILLIS} answers CODE_TIMEOUT. The handler is called once.
 */
public final class RequestImpl extends InstantSdk.RequestBuilder {

    public static final String KEY_PARAMS = "params";
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CATEGORY = "category";
    public static final String PATH_RESULT = "result";
    /**
     * Counted on the main looper from the moment send posts it, which comes before the insert.
     */
    public static final long TIMEOUT_MILLIS = 5000L;

    /**
     * method and target are the only fields reset() keeps; they end up in the params JSON through
     * setMethod and setTarget.
     */
    private final String method;
    private final String target;
    private String packageName;
    private String action;
    private String category;
    private CursorHandler handler;
    /**
     * params feed both the JSON under "params" and, as a copy, the ChangeObserver; extras go
     * straight into the ContentValues.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> extras = new HashMap<String, String>();
    private String path;
    private String query;
    private String fragment;

    public RequestImpl(String method, String target) {
        this.method = method;
        this.target = target;
    }

    @Override
    public final InstantSdk.RequestBuilder setPackage(String packageName) {
        this.packageName = packageName;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setHandler(CursorHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Clears everything but method and target.
     */
    @Override
    public final InstantSdk.RequestBuilder reset() {
        packageName = null;
        action = null;
        category = null;
        handler = null;
        // Fresh maps are made; callbacks built earlier already hold their own copies, so those
        // callbacks are not affected.
        params = new HashMap<String, String>();
        extras = new HashMap<String, String>();
        path = null;
        query = null;
        fragment = null;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public final InstantSdk.RequestBuilder setFragment(String fragment) {
        this.fragment = fragment;
        return this;
    }

    @Override
    public final InstantSdk.ResultCallback build() {
        final Uri requestUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(packageName)
                .path(path).encodedQuery(query).fragment(fragment).build();
        final Uri resultUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(packageName)
                .appendPath(PATH_RESULT).appendPath(UUID.randomUUID().toString()).build();

        InstantSdk.ParamsBuilder paramsBuilder = new ParamsBuilderImpl().setMethod(method).setTarget(target);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsBuilder.put(entry.getKey(), entry.getValue());
        }
        final ContentValues values = new ContentValues();
        // Extras are put first, so an extra named "action", "category", "params" or "callback" is
        // replaced by the value written below.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        if (action != null) {
            values.put(KEY_ACTION, action);
        }
        if (category != null) {
            values.put(KEY_CATEGORY, category);
        }
        values.put(KEY_PARAMS, paramsBuilder.toJson());
        values.put(KEY_CALLBACK, resultUri.toString());

        final Map<String, String> observerParams = new HashMap<String, String>(params);
        final CursorHandler resultHandler = handler;

        return new InstantSdk.ResultCallback() {
            @Override
            public void onStart(Context context) {
                // Every onStart call sends again with the same result uri and values captured at
                // build time.
                send(context, requestUri, resultUri, values, observerParams, resultHandler);
            }
        };
    }

    private static void send(Context context, Uri requestUri, Uri resultUri, ContentValues values,
                             Map<String, String> params, final CursorHandler handler) {
        final ContentResolver resolver = context.getContentResolver();
        // removeCallbacksAndMessages(null) in the wrapper clears this Handler instance only, and
        // the timeout is the only thing ever posted to it.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        // The router's answer, the timeout on the main looper and an insert failure on the
        // caller's thread may race; compareAndSet lets exactly one through.
        final AtomicBoolean answered = new AtomicBoolean(false);

        // Passes on only the first answer: the router's, a send failure or the timeout.
        final CursorHandler once = new CursorHandler() {
            @Override
            public void onResponse(Response response) {
                if (answered.compareAndSet(false, true)) {
                    // This handler serves this request only.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (handler != null) {
                        handler.onResponse(response);
                    }
                }
            }
        };
        // The observer gets the wrapper rather than the caller's handler, so its answer is also
        // subject to the first-answer rule.
        final ChangeObserver observer = new ChangeObserver(context, params, once, resultUri);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                resolver.unregisterContentObserver(observer);
                once.onResponse(newResponse(CursorHandler.Response.CODE_TIMEOUT, "timeout"));
            }
        };

        // Registering and arming the timeout before the insert means a router that notifies at
        // once is not missed, and a slow insert counts toward the 5 seconds.
        resolver.registerContentObserver(resultUri, false, observer);
        timeoutHandler.postDelayed(timeout, TIMEOUT_MILLIS);
        try {
            // A null uri from the provider is treated as refusal and answered immediately with
            // CODE_FAIL.
            if (resolver.insert(requestUri, values) == null) {
                resolver.unregisterContentObserver(observer);
                once.onResponse(newResponse(CursorHandler.Response.CODE_FAIL, "request refused"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            resolver.unregisterContentObserver(observer);
            // String.valueOf turns a null exception message into the text "null" rather than a
            // null message.
            once.onResponse(newResponse(CursorHandler.Response.CODE_FAIL, String.valueOf(e.getMessage())));
        }
    }

    private static CursorHandler.Response newResponse(int code, String message) {
        CursorHandler.Response response = new CursorHandler.Response();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }
}
