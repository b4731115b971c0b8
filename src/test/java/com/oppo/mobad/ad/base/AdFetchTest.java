/*
 * Exercises an interstitial's load path against the stub ad server. load builds an
 * InterstitialAdImpl on a fresh activity, records each listener callback as a string in heard and
 * calls loadAd; tests then read the ad requests and stats the server captured. The cases are a
 * successful load with its request fields and device id, an uninitialised SDK, a server error
 * code, a second load for the same pos id, a device the check turns down, and an unreachable
 * server.
 */
package com.oppo.mobad.ad.base;

import static com.oppo.mobad.AdTestSupport.await;
import static com.oppo.mobad.AdTestSupport.posIdLike;
import static com.oppo.mobad.AdTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.api.impl.ad.InterstitialAdImpl;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.biz.proto.DevId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import stub.AdServerStub;

/** SDK init, the ad fetch from the ad server, statistics, throttling and the device id. */
@RunWith(RobolectricTestRunner.class)
public class AdFetchTest {
    private AdServerStub server;
    private Activity activity;
    /**
     * Callback names in arrival order, with a failure's message appended after the word failed.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private InterstitialAdImpl load(String posId) {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, posId);
        ad.setAdListener(new IInterstitialAdListener() {
            @Override public void onAdReady() { heard.add("ready"); }
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdClose() { heard.add("close"); }
            @Override public void onAdFailed(String errMsg) { heard.add("failed " + errMsg); }
        });
        ad.loadAd();
        return ad;
    }

    @Test
    public void loadsFromTheServerAndReportsReadyWithTheDeviceId() throws Exception {
        String posId = posIdLike("interstitial");
        load(posId);

        await("onAdReady", () -> heard.contains("ready"));
        await("event 1", () -> !server.statsWithEvent("1").isEmpty());
        JSONObject ready = server.statsWithEvent("1").get(0);
        assertEquals(posId, ready.getString("posId"));

        // The first captured request carries the pos id, the app id the test setup uses, and
        // adType 2 for an interstitial.
        JSONObject request = server.adRequests().get(0);
        assertEquals(posId, request.getString("posId"));
        assertEquals("test-app", request.getString("appId"));
        assertEquals(2, request.getInt("adType"));
        // devId is a Base64 string of an encoded DevId message; decoding it through its ADAPTER
        // gives the fields, and anId must match the expected value.
        DevId devId = DevId.ADAPTER.decode(Base64.decode(request.getString("devId"), Base64.DEFAULT));
        assertEquals("5d3c0a9e7b1f2468", devId.anId);
    }

    @Test
    public void doesNothingBeforeTheSdkIsInitialised() throws Exception {
        // the sandbox keeps class state between tests, so the init is undone here and redone after
        java.lang.reflect.Field appContext = com.oppo.mobad.utils.AdUtils.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // The field is static, so set takes null as the instance; the finally block restores the
        // init even when an assert fails.
        appContext.set(null, null);
        try {
            load(posIdLike("interstitial"));
            // After settle, an empty callback list and an empty request list show the load neither
            // called back nor reached the server.
            settle();
            assertTrue(heard.isEmpty());
            assertTrue(server.adRequests().isEmpty());
        } finally {
            AdTestSupport.start();
        }
    }

    @Test
    public void passesOnAServerFailureWithItsCode() throws Exception {
        // The stub answers this pos id with an error, which reaches onAdFailed in the form
        // code=...,msg=....
        load(posIdLike("no-fill"));

        await("onAdFailed", () -> !heard.isEmpty());
        assertEquals("failed code=10108,msg=no ad fill", heard.get(0));
        await("event 2", () -> !server.statsWithEvent("2").isEmpty());
        // The failure stat repeats the server's code as a string under rsCode.
        assertEquals("10108", server.statsWithEvent("2").get(0).getString("rsCode"));
    }

    @Test
    public void sendsNothingForASecondLoadInsideTheInterval() throws Exception {
        String posId = posIdLike("interstitial");
        load(posId);
        await("first answer", () -> heard.contains("ready"));

        // A second load for the same pos id right after the first answer; the request count
        // staying at 1 shows nothing was sent.
        load(posId);
        settle();
        assertEquals(1, server.adRequests().size());
    }

    @Test
    public void refusesADeviceTheCheckRejects() throws Exception {
        // With manufacturer, brand and model all set to other, the device check fails before any
        // request, as the empty request list confirms.
        ShadowBuild.setManufacturer("other");
        ShadowBuild.setBrand("other");
        ShadowBuild.setModel("other");
        load(posIdLike("interstitial"));

        await("onAdFailed", () -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed code=11002"));
        assertTrue(server.adRequests().isEmpty());
    }

    @Test
    public void givesTheNetworkFailureCodeWhenTheServerIsDown() throws Exception {
        // Points the fetch at port 1 on the loopback host, where nothing is expected to listen, so
        // the connection fails.
        System.setProperty("mobad.fetchAdUrl", "http://127.0.0.1:1/ads");
        load(posIdLike("interstitial"));

        await("onAdFailed", () -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed code=10001"));
    }
}
