package com.b.a.instant;

import android.content.Context;

import com.router.sdk.instant.callback.ListenerRegistry;
import com.b.a.instant.data.CursorHandler;
import com.b.a.instant.params.ParamsBuilderImpl;
import com.b.a.instant.params.RequestImpl;
import com.b.a.instant.util.Bootstrap;
import com.b.a.instant.util.PackageUtils;
import com.b.a.instant.util.UrlValidator;

import java.util.Map;

/**
 * Entry point of the instant sdk: request and parameter builders and listener registration.
 */
public final class InstantSdk {

    public static final String PREFIX = "oaps";
    public static final String TYPE_INSTANT = "instant";
    public static final String PATH_APP = "/app";

    /**
     * Initialize instant sdk, {@link Bootstrap#initialize()}
     */
    private static void initialize() {
        Bootstrap.initialize();
    }

    /**
     * Register a listener, {@link ListenerRegistry#register(ResultListener)}
     *
     * @param listener {@link ResultListener}
     */
    private static void addListener(ResultListener listener) {
        // Every listener goes into the one registry instance returned by getInstance, not into a
        // per-request list.
        ListenerRegistry.getInstance().register(listener);
    }

    /**
     * {@link PackageUtils#getProcessName(Context)}
     *
     * @param context {@link Context}
     */
    private static String getProcessName(Context context) {
        return PackageUtils.getProcessName(context);
    }

    /**
     * Get the version of instant sdk.
     */
    private static String getVersion() {
        // Same string as BuildInfo.version; change both together so the reported versions agree.
        return "1.1.4_2fc3a19_180807";
    }

    /**
     * {@link PackageUtils#isInstalled(Context)}
     */
    private static boolean isInstalled(Context context) {
        return PackageUtils.isInstalled(context);
    }

    /**
     * {@link PackageUtils#isEnabled(Context, String)}
     */
    private static boolean isEnabled(Context context, String packageName) {
        return PackageUtils.isEnabled(context, packageName);
    }

    /**
     * {@link PackageUtils#isSystemApp(Context, String)}
     */
    private static boolean isSystemApp(Context context, String packageName) {
        return PackageUtils.isSystemApp(context, packageName);
    }

    /**
     * Validate url, {@link UrlValidator#isValidUrl(String)}
     */
    private static boolean isValidUrl(String url) {
        return UrlValidator.isValidUrl(url);
    }

    /**
     * New request, returns {@link InstantSdk.RequestBuilder}
     */
    private static RequestBuilder newRequest(String method, String target) {
        // RequestImpl is a RequestBuilder, so the result chains straight into the setters; method
        // and target are given here, not by setters.
        return new RequestImpl(method, target);
    }

    /**
     * New params, return {@link InstantSdk.ParamsBuilder}
     */
    private static ParamsBuilder newParams() {
        // Each call returns a new ParamsBuilderImpl with its own empty map, so builders never
        // share entries.
        return new ParamsBuilderImpl();
    }

    /**
     * Builder of a request; {@link #build()} returns a {@link InstantSdk.ResultCallback}.
     *
     * @see RequestImpl
     */
    public static abstract class RequestBuilder {

        /**
         * Every setter returns a RequestBuilder, so calls can chain before build().
         */
        public abstract RequestBuilder setPackage(String packageName);

        public abstract RequestBuilder setAction(String action);

        public abstract RequestBuilder setCategory(String category);

        public abstract RequestBuilder setHandler(CursorHandler handler);

        public abstract RequestBuilder reset();

        public abstract RequestBuilder putParam(String key, String value) ;

        public abstract RequestBuilder putExtra(String key, String value) ;

        public abstract RequestBuilder setPath(String path);

        public abstract RequestBuilder setQuery(String query);

        public abstract RequestBuilder setFragment(String fragment);

        public abstract ResultCallback build();
    }

    /**
     * Returned by {@link RequestBuilder#build()}.
     */
    public static abstract class ResultCallback {

        public abstract void onStart(Context context);
    }

    /**
     * Listener receiving result data as a <strong>Map</strong>.
     */
    public interface ResultListener {

        /**
         * data is a raw Map; neither key names nor value types are fixed by this interface.
         */
        void onResult(Map data);
    }

    /**
     * Collects parameters and serializes them to JSON.
     */
    public abstract static class ParamsBuilder {

        public abstract ParamsBuilder setMethod(String method);

        public abstract ParamsBuilder setTarget(String target);

        public abstract ParamsBuilder put(String key, String value);

        /**
         * With ParamsBuilderImpl, the JSON holds "m" and "t" from setMethod and setTarget beside
         * any put entries.
         */
        public abstract String toJson();
    }
}
