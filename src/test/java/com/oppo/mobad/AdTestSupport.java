package com.oppo.mobad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.oppo.mobad.utils.AdUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stub.AdServerStub;

/**
 * What every test needs: the ad-server stub, a device the SDK's check accepts, Wi-Fi, and
 * waiting for the SDK's background work while the main looper runs.
 */
public final class AdTestSupport {
    private static final AtomicInteger POS_IDS = new AtomicInteger();
    private static AdServerStub server;

    private AdTestSupport() {
    }

    public static synchronized AdServerStub server() throws Exception {
        if (server == null) {
            server = new AdServerStub(new File("stubs/data"));
        }
        return server;
    }

    /** A device the SDK accepts, on Wi-Fi, with the ad-server stub serving, and the SDK initialised. */
    public static AdServerStub start() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setBrand("OPPO");
        setWifi(true);
        // a device has been up for a while: the load interval counts from boot
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // granted, so that the SDK's permission request is not the first activity started
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c0a9e7b1f2468");
        AdServerStub stub = server();
        stub.useForSdk();
        stub.clearRecords();
        AdUtils.init(app(), "test-app");
        return stub;
    }

    /** An installed app that views the scheme's URLs, or (null scheme) has a launcher activity. */
    public static void handles(String pkg, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(scheme == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        filter.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** A fresh pos id answered like the ad-server stub's entry `template` (pos ids keep their own load interval). */
    public static String posIdLike(String template) throws Exception {
        String posId = template + "-" + POS_IDS.incrementAndGet();
        server().putAd(posId, server().getAd(template));
        return posId;
    }

    public static String posIdAnswering(JSONObject adData) throws Exception {
        String posId = "pos-" + POS_IDS.incrementAndGet();
        server().putAd(posId, adData);
        return posId;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Lets background work that should not happen have its chance, running the main looper meanwhile. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
