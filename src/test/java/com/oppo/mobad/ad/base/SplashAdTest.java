/*
 * Drives SplashAdImpl on a plain Robolectric Activity against the AdServerStub; constructing the
 * ad starts it, so each test only builds it and waits for callbacks. The ad adds its pages as the
 * last child of the activity's content frame, and splashPage reads that child. Listener callbacks
 * are appended to heard, and runFor moves the main looper's clock to drive countdowns and video
 * playback. stat and hit look up the server's recorded statistics and tracking requests, with stat
 * matching the pos id, so several ads in one test stay apart.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.api.impl.ad.SplashAdImpl;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.utils.FileCacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.AdServerStub;

/** The splash ad in a full-screen portrait activity, from fetch to dismiss. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private AdServerStub server;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
    }

    /**
     * FLAG_FULLSCREEN is added after setup and before any ad is made; the refusal test passes
     * false to get a windowed activity.
     */
    private Activity activity(boolean fullScreen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return activity;
    }

    /**
     * No load call follows; building the ad starts its fetch and display, and null params become a
     * default-built SplashAdParams.
     */
    private SplashAdImpl show(Activity activity, String posId, SplashAdParams params) {
        return new SplashAdImpl(activity, posId, new ISplashAdListener() {
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdDismissed() { heard.add("dismissed"); }
            @Override public void onAdFailed(String errMsg) { heard.add("failed " + errMsg); }
        }, null != params ? params : new SplashAdParams.Builder().build());
    }

    /** The splash's views over the activity's own content (one page at a time). */
    private static ViewGroup splashPage(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Gives null while the content frame is empty, e.g. after destroyAd.
        return content.getChildCount() > 0 ? (ViewGroup) content.getChildAt(content.getChildCount() - 1) : null;
    }

    private static boolean shows(View view, String text) {
        return findText(view, text) != null;
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals text exactly, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first statistic with this event and pos id, or null if none has arrived yet.
     */
    private JSONObject stat(String event, String posId) {
        for (JSONObject stat : server.statsWithEvent(event)) {
            if (posId.equals(stat.optString("posId"))) {
                return stat;
            }
        }
        return null;
    }

    /**
     * Compares a prefix of the recorded request URI, path plus query.
     */
    private boolean hit(String path) {
        for (String hit : server.trackingHits()) {
            if (hit.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsThePreloadPageThenTheImageAdCountsDownAndDismisses() throws Exception {
        Activity activity = activity(true);
        String posId = posIdLike("splash");
        SplashAdImpl ad = show(activity, posId, new SplashAdParams.Builder().setShowPreLoadPage(true)
                .setTitle("My Game").setDesc("Have fun").build());
        // The preload page with its title and description is in place right after construction,
        // before the ad is fetched.
        ViewGroup preload = splashPage(activity);
        assertTrue(shows(preload, "My Game"));
        assertTrue(shows(preload, "Have fun"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));

        await("onAdShow", () -> heard.contains("show"));
        ViewGroup page = splashPage(activity);
        // The ad page replaces the preload page as the last child, and the title and description
        // move into the ad's bottom area.
        assertFalse(page == preload);
        assertTrue("the bottom area moves to the ad", shows(page, "My Game"));
        assertFalse(heard.contains("dismissed"));
        // The image ad counts down and dismisses within 4 s, so heard ends as show then dismissed.
        runFor(4000);
        assertEquals(2, heard.size());
        assertEquals("dismissed", heard.get(1));

        await("ready, expose and close reported", () -> stat("1", posId) != null && stat("expose", posId) != null
                && stat("close", posId) != null && hit("/track/expose?ad=splash") && hit("/track/close?ad=splash"));
        assertTrue(stat("expose", posId).getBoolean("valid"));
        // valid false on close marks a countdown end rather than a user close.
        assertFalse("not closed by the user", stat("close", posId).getBoolean("valid"));

        // A second destroyAd must not throw; either way the content frame ends up empty.
        ad.destroyAd();
        ad.destroyAd();
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aClickRunsTheClickActionOnceAndASkipClosesOnce() throws Exception {
        AdTestSupport.handles("com.example.browser", "http");

        Activity activity = activity(true);
        String posId = posIdLike("splash");
        show(activity, posId, null);
        await("onAdShow", () -> heard.contains("show"));
        runFor(1000);
        // The ad view is found by id 1 within the splash page.
        View adView = splashPage(activity).findViewById(1);
        adView.performClick();
        // The second click adds no callback; heard stays show, click.
        adView.performClick();
        assertEquals("[show, click]", heard.toString());
        await("click reported", () -> stat("click", posId) != null && stat("adClick", posId) != null
                && hit("/track/click?ad=splash"));
        assertEquals("1", stat("click", posId).getString("result"));
        assertTrue(stat("adClick", posId).getBoolean("valid"));
        assertEquals(server.baseUrl() + "/files/landing.html",
                shadowOf(AdTestSupport.app()).getNextStartedActivity().getDataString());
        // Within 600 ms after the click the ad dismisses, as heard's third entry.
        runFor(600);
        assertEquals("dismissed", heard.get(2));

        heard.clear();
        Activity second = activity(true);
        String skipped = posIdLike("splash");
        View ownBottom = new View(second);
        // A bottom area the app supplies is placed directly inside the splash page.
        show(second, skipped, new SplashAdParams.Builder().setBottomArea(ownBottom).build());
        await("onAdShow", () -> heard.contains("show"));
        assertTrue(ownBottom.getParent() == splashPage(second));
        // The skip view shows the skip label with the countdown's remaining 3.
        View skip = findText(splashPage(second), "跳过 3");
        skip.performClick();
        skip.performClick();
        // Runs past the countdown to show that the double skip and the timer together still give a
        // single dismissed.
        runFor(4000);
        assertEquals("[show, dismissed]", heard.toString());
        await("close reported", () -> stat("close", skipped) != null);
        // valid true on close marks a close by the user.
        assertTrue("closed by the user", stat("close", skipped).getBoolean("valid"));
    }

    @Test
    public void anUncachedVideoFailsAndIsCachedThenPlaysToTheEnd() throws Exception {
        // Registers 4 GiB free in the cache directory so the video may be cached.
        ShadowStatFs.registerStats(AdTestSupport.app().getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        String url = server.baseUrl() + "/files/video.mp4";
        show(activity(true), posIdLike("splash-video"), null);
        await("onAdFailed", () -> !heard.isEmpty());
        // The first show fails with 10207, but it leaves the video being cached, as the next await
        // shows.
        assertEquals("failed code=10207,msg=no cached video splash ad to play.", heard.get(0));
        await("video cached", () -> FileCacheUtils.isFileCached(url, server.md5Of("video.mp4")));

        heard.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileCacheUtils.getCacheFilePath(url)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        String posId = posIdLike("splash-video");
        show(activity(true), posId, null);
        await("onAdShow", () -> heard.contains("show"));
        runFor(4000);
        assertEquals("[show]", heard.toString());
        runFor(2000);
        assertEquals("[show, dismissed]", heard.toString());
        await("close reported", () -> stat("close", posId) != null && hit("/track/close?ad=splashv"));
    }

    @Test
    @Config(qualifiers = "land")
    public void refusesAnExpiredAdALandscapeOrAWindowedActivity() throws Exception {
        JSONObject expired = server.getAd("splash").put("expireIn", -60);
        show(activity(true), posIdAnswering(expired), null);
        await("onAdFailed", () -> !heard.isEmpty());
        // remove(0) empties heard, so the next failure is at index 0 and the third makes the size
        // 2.
        assertEquals("failed code=10003,msg=now time over ad expire time.", heard.remove(0));

        show(activity(true), posIdLike("splash"), null);
        await("onAdFailed", () -> !heard.isEmpty());
        assertEquals("failed code=10205,msg=splash ads can not be displayed in landscape mode.", heard.get(0));

        show(activity(false), posIdLike("splash"), null);
        await("onAdFailed", () -> heard.size() == 2);
        assertEquals("failed code=10206,msg=splash ads must be displayed in full screen mode.", heard.get(1));
    }
}
