/*
 * Checks what a tap on an interstitial does for each interaction type and how the tap is reported.
 * setUp registers apps for the market, http and game schemes plus a launchable package, and
 * installs the instant app router stub. click loads, shows and taps an interstitial built around
 * one item, then waits for the click callback and the click tracking URL with the touch
 * coordinates; tests read the started intent through nextStarted and the click stat by pos id
 * through stat and assertResult. installRouter, heard and nextStarted are static so AdActivityTest
 * can share them.
 */
package com.oppo.mobad.ad.base;

import static com.oppo.mobad.AdTestSupport.app;
import static com.oppo.mobad.AdTestSupport.await;
import static com.oppo.mobad.AdTestSupport.handles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.activity.AdActivity;
import com.oppo.mobad.api.impl.ad.InterstitialAdImpl;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.AdServerStub;
import stub.InstantRouterStub;

/** The click actions: a tap on an interstitial runs its item's action and reports it with the click URLs. */
@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {
    private AdServerStub server;
    private Activity activity;
    private String landing;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        landing = server.baseUrl() + "/files/landing.html";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // handles registers a package for a scheme; com.example.launch gets a null scheme, and the
        // type 4 click below expects its com.example.launch.Main activity started.
        handles("com.example.market", "market");
        handles("com.example.browser", "http");
        handles("com.example.game", "game");
        handles("com.example.launch", null);
        installRouter();
    }

    /** The router app installed with InstantRouterStub as its provider, knowing one instant app. */
    public static void installRouter() {
        // The router is installed both as a package and as a content provider under the same
        // authority, so the SDK can see the package and query the provider.
        PackageInfo router = new PackageInfo();
        router.packageName = InstantRouterStub.AUTHORITY;
        shadowOf(app().getPackageManager()).installPackage(router);
        Robolectric.setupContentProvider(InstantRouterStub.class, InstantRouterStub.AUTHORITY);
        // clear runs before addApp, so the app added here is not wiped, and requests from earlier
        // tests do not count.
        InstantRouterStub.clear();
        InstantRouterStub.addApp("hap://app/com.example.quick", "key-1");
    }

    /** A listener of the type that records the names of the methods called on it. */
    public static <T> T heard(Class<T> type, List<String> heard) {
        // A dynamic proxy implementing type; each interface call appends its method name and
        // returns null, so it fits only listeners whose methods return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            // Object methods such as equals, hashCode and toString are sent to the list instead,
            // so they are not recorded as listener calls.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(heard, args);
            }
            heard.add(method.getName());
            return null;
        }));
    }

    public static Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda keep the intent it polls for; each call takes one
        // intent off the shadow's queue of started activities.
        Intent[] started = new Intent[1];
        await("an activity started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void eachInteractionTypeRunsItsActionAndIsReported() throws Exception {
        // Type 1 with a deeplink the game app handles: the deeplink intent is started and a
        // deeplink stat is sent.
        String posId = click(item(1).put("extraUrl", "game://open"));
        assertEquals("game://open", nextStarted().getDataString());
        await("the deeplink report", () -> stat(posId, "deeplink") != null);

        // Type 2 with its own channel: the market opens with ch-1 and the click stat has result 1
        // and that channel.
        assertResult(click(item(2).put("pkgName", "com.example.app").put("pkgChannel", "ch-1")), "1", "ch-1");
        assertMarket("com.example.app", "ch-1");

        // Type 2 from third_cpd with no channel: the channel is looked up on the server for the
        // package, and the lookup list shows it is the only lookup so far.
        assertResult(click(item(2).put("adSource", "third_cpd").put("pkgName", "com.example.game")), "1", "channel-7");
        assertMarket("com.example.game", "channel-7");
        assertEquals("[com.example.game]", server.channelLookups().toString());

        // Type 3 opens AdActivity with the landing URL and pos id, and sends a middlePage stat.
        String middle = click(item(3));
        assertLandingPage(middle);
        await("the middle page report", () -> stat(middle, "middlePage") != null);

        // Type 4 launches the package's activity.
        assertResult(click(item(4).put("pkgName", "com.example.launch")), "1", null);
        assertEquals("com.example.launch.Main", nextStarted().getComponent().getClassName());

        // Type 5 starts a view of the landing URL.
        assertResult(click(item(5)), "1", null);
        assertEquals(landing, nextStarted().getDataString());

        // Type 6 with the matching key goes to the router stub; the request's m, t and origin
        // fields are joined so one assert checks all three, and no activity is started.
        assertResult(click(item(6).put("extraUrl", "hap://app/com.example.quick")
                .put("instantAppId", "id-1").put("instantAppKey", "key-1")), "1", null);
        JSONObject request = InstantRouterStub.requests().get(0);
        assertEquals("open hap://app/com.example.quick 10001",
                request.get("m") + " " + request.get("t") + " " + request.get("origin"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aFailedDeeplinkOrARefusedInstantAppOpensTheLandingPage() throws Exception {
        // No app handles nohandler:, so the deeplink fails, the click stat has no result and the
        // landing page opens instead.
        String posId = click(item(1).put("extraUrl", "nohandler://open"));
        assertResult(posId, null, null);
        assertLandingPage(posId);

        // With a wrong key the router is asked once and refuses; the stat's result is -4 and the
        // landing page opens.
        posId = click(item(6).put("extraUrl", "hap://app/com.example.quick")
                .put("instantAppId", "id-1").put("instantAppKey", "wrong-key"));
        assertResult(posId, "-4", null);
        assertLandingPage(posId);
        assertEquals(1, InstantRouterStub.requests().size()); // refused by the router itself
    }

    private JSONObject item(int interactionType) throws Exception {
        // Starts from the stub's interstitial item and changes only its interaction type; callers
        // add the fields that type needs.
        return server.getAd("interstitial").getJSONArray("adItemList").getJSONObject(0)
                .put("interactionType", interactionType);
    }

    /** Loads and shows an interstitial answering the item, then taps its image; returns its pos id. */
    private String click(JSONObject item) throws Exception {
        // The item replaces the first entry of a fresh interstitial answer, and posIdAnswering
        // gives a pos id the stub answers with it, so stats can be filtered by that pos id.
        JSONObject ad = server.getAd("interstitial");
        ad.getJSONArray("adItemList").put(0, item);
        String posId = AdTestSupport.posIdAnswering(ad);
        List<String> heard = new ArrayList<>();
        InterstitialAdImpl interstitial = new InterstitialAdImpl(activity, posId);
        interstitial.setAdListener(heard(IInterstitialAdListener.class, heard));
        interstitial.loadAd();
        await("onAdReady", () -> heard.contains("onAdReady"));
        interstitial.showAd();
        await("onAdShow", () -> heard.contains("onAdShow"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the user looks, then taps
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The image is taken as the first child of the dialog's root layout.
        View image = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Down at (10,20) and up 50 ms later at (12,22), timed on the clock just advanced; the
        // click URL awaited below must carry exactly these coordinates.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 22, 0));
        await("onAdClick", () -> heard.contains("onAdClick"));
        await("the click URL with the touch", () -> server.trackingHits()
                .contains("/track/click?ad=inter&downX=10&downY=20&upX=12&upY=22"));
        return posId;
    }

    private void assertMarket(String pkgName, String pkgChannel) throws Exception {
        Intent market = nextStarted();
        // Data and extra are joined into one string, so a mismatch shows both values.
        assertEquals("market://details?id=" + pkgName + " " + pkgChannel, market.getDataString() + " " + market.getStringExtra("pkgChannel"));
    }

    private void assertLandingPage(String posId) throws Exception {
        Intent page = nextStarted();
        assertEquals(AdActivity.class.getName() + " " + landing + " " + posId, page.getComponent().getClassName()
                + " " + page.getStringExtra(AdActivity.KEY_LOAD_URL) + " " + page.getStringExtra(AdActivity.KEY_POS_ID));
    }

    private JSONObject stat(String posId, String event) {
        // First stat with the event for this pos id, or null while none has arrived; await polls
        // on that null.
        return server.statsWithEvent(event).stream().filter(s -> posId.equals(s.optString("posId"))).findFirst().orElse(null);
    }

    /** The click report: the action's result and channel, valid, with the touch. */
    private void assertResult(String posId, String result, String pkgChannel) throws Exception {
        await("the click report", () -> stat(posId, "click") != null);
        JSONObject stat = stat(posId, "click");
        // optString with a null fallback turns a missing field into the text null, so expecting
        // null checks that the field is absent.
        assertEquals(result + " " + pkgChannel, stat.optString("result", null) + " " + stat.optString("pkgChannel", null));
        assertTrue(stat.getBoolean("valid"));
        // The touch down X from click is reported as 10.
        assertEquals(10, stat.getInt("downX"));
    }
}
