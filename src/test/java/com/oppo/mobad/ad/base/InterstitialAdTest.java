/*
 * Covers showing an interstitial over the activity, closing it by button or back key, and refusing
 * to show it without data or after expiry. listened builds an ad whose callbacks land in heard,
 * loaded also loads it and waits for ready, and shown advances the clock, shows the ad and returns
 * the dialog's root layout. tap sends a down and an up a second later on the clock and drains the
 * main looper. The stub server's stats and tracking hits confirm each report.
 */
package com.oppo.mobad.ad.base;

import static com.oppo.mobad.AdTestSupport.await;
import static com.oppo.mobad.AdTestSupport.posIdAnswering;
import static com.oppo.mobad.AdTestSupport.posIdLike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.api.impl.ad.InterstitialAdImpl;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.utils.FileCacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.AdServerStub;

/** The interstitial ad shown over the activity: show, close and back reported and passed on (its click in ClickActionTest). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private AdServerStub server;
    private Activity activity;
    /**
     * Callback names, with a failure's message appended; one test removes entries to reuse the ad
     * for a second show.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTestSupport.handles("com.example.browser", "http");
    }

    private InterstitialAdImpl listened(String posId) {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, posId);
        ad.setAdListener(new IInterstitialAdListener() {
            @Override public void onAdReady() { heard.add("ready"); }
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdClose() { heard.add("close"); }
            @Override public void onAdFailed(String errMsg) { heard.add("failed " + errMsg); }
        });
        return ad;
    }

    private InterstitialAdImpl loaded(String posId) throws Exception {
        InterstitialAdImpl ad = listened(posId);
        ad.loadAd();
        await("onAdReady", () -> heard.contains("ready"));
        return ad;
    }

    /** Shows the ad and returns its root layout: image, close button, logo. */
    private ViewGroup shown(InterstitialAdImpl ad) throws Exception {
        // The clock moves a second before each show, so the show comes a second after the load or
        // the last event.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ad.showAd();
        await("onAdShow", () -> heard.contains("show"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A tap a second after the last event, as a person taps. */
    private static void tap(View view, int x, int y) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Down at (x,y) and up at (x+2,y+1), 50 ms apart in event time; idle then runs the
        // main-thread work the tap queued, so callers can assert right after.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + 2, y + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any tracking hit starts with prefix, so query parameters after the prefix do not
     * matter.
     */
    private boolean hit(String prefix) {
        for (String hit : server.trackingHits()) {
            if (hit.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsOverTheActivityFromTheCachedImage() throws Exception {
        InterstitialAdImpl ad = loaded(posIdLike("interstitial"));
        // the image came with the load; the one shown is decoded from the cached file
        String imageUrl = server.baseUrl() + "/files/ad.png";
        // The load cached the image under its URL, checked against the stub's MD5 of ad.png.
        assertTrue(FileCacheUtils.isFileCached(imageUrl, server.md5Of("ad.png")));
        // Overwrites the cached file with a bundled PNG, so the bitmap width of 96 asserted below
        // shows the image was decoded from that file.
        Files.copy(Paths.get("src/main/assets/oppo_module_biz_ui_splash_icon_bg_img.png"),
                Paths.get(FileCacheUtils.getCacheFilePath(imageUrl)), StandardCopyOption.REPLACE_EXISTING);
        ViewGroup root = shown(ad);

        ImageView image = (ImageView) root.getChildAt(0);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Child 2, the logo, is visible.
        assertEquals(View.VISIBLE, root.getChildAt(2).getVisibility());
        // Exposure is reported three ways: a stat with event 3, an expose stat and the expose
        // tracking URL.
        await("exposure", () -> !server.statsWithEvent("3").isEmpty() && !server.statsWithEvent("expose").isEmpty()
                && hit("/track/expose?ad=inter"));
        assertTrue(server.statsWithEvent("expose").get(0).getBoolean("valid"));

        // destroyAd dismisses the dialog; the second call checks that destroying twice does not
        // throw.
        ad.destroyAd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ad.destroyAd();
    }

    @Test
    public void closesOnTheCloseButtonAndOnTheBackKey() throws Exception {
        InterstitialAdImpl ad = loaded(posIdLike("interstitial"));
        // Child 1 is the close button.
        tap(shown(ad).getChildAt(1), 3, 4);
        assertTrue(heard.contains("close"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Requiring exactly one close stat shows the close was reported once.
        await("close report", () -> server.statsWithEvent("close").size() == 1 && hit("/track/close?ad=inter"));

        // Removing the first show and close lets the waits and counts below see only the second
        // show.
        heard.remove("show");
        heard.remove("close");
        shown(ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is sent as a down and an up; close must be passed on once for the pair.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Collections.frequency(heard, "close"));
        assertFalse(dialog.isShowing());
        await("second close report", () -> server.statsWithEvent("close").size() == 2);
    }

    @Test
    public void failsToShowWithoutDataOrWhenExpired() throws Exception {
        // Nothing was loaded, so showAd fails with code 10006; no await precedes the assert, so
        // the failure arrives synchronously.
        listened(posIdLike("interstitial")).showAd();
        assertTrue(heard.get(0), heard.get(0).startsWith("failed code=10006"));

        // expireIn of -1 makes the answer already expired when showAd runs, though the load still
        // calls ready.
        JSONObject expired = server.getAd("interstitial").put("expireIn", -1);
        InterstitialAdImpl ad = loaded(posIdAnswering(expired));
        ad.showAd();
        // The last callback is checked, since heard already holds the first failure and the ready.
        assertTrue(heard.toString(), heard.get(heard.size() - 1).startsWith("failed code=10003"));
        // The failure stat with event 4 carries rsCode 10003.
        await("render failure", () -> server.statsWithEvent("4").toString().contains("\"rsCode\":\"10003\""));
        // Passes whether no dialog was ever created or one exists but is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
