/*
 * Drives AdActivity, the landing page that a reward video's middle-page click opens, under
 * Robolectric against the stub ad server. Each test calls open to click a reward ad item, builds
 * the activity from the intent the click started, and takes the activity's WebView shadow and the
 * JSEngine bound under AdActivity.JS_OBJECT_NAME. Page calls then go through fromPage so they run
 * off the main thread. The names recorded by the listener proxy and the stats the server captured
 * show what the activity passed on and reported.
 */
package com.oppo.mobad.activity;

import static com.oppo.mobad.AdTestSupport.app;
import static com.oppo.mobad.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oppo.cmn.module.ui.webview.js.JSEngine;
import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.ad.base.ClickActionTest;
import com.oppo.mobad.ad.base.RewardVideoAdImpl;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.utils.AdCallbackManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stub.AdServerStub;

/** The landing page a reward video's middle-page click opens, and the page's `mobad` calls. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private AdServerStub server;
    private String landing;
    /**
     * Names of the IRewardVideoAdListener methods called, appended by the proxy from
     * ClickActionTest.heard.
     */
    private final List<String> heard = new ArrayList<>();
    private AdActivity activity;
    /**
     * Shadow of the activity's WebView, used to read the last loaded URL, fake back history, count
     * goBack calls and reach the bound JS object.
     */
    private ShadowWebView web;
    private JSEngine mobad;

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server and SDK again; landing is a file the stub serves, used
        // as the ad's target URL.
        server = AdTestSupport.start();
        landing = server.baseUrl() + "/files/landing.html";
    }

    /** A middle-page click of a reward video ad; the page is started the way Android starts it. */
    private void open(JSONObject item) throws Exception {
        RewardVideoAdImpl ad = new RewardVideoAdImpl(Utils.getSdkVerCode(), app(), "reward-page",
                ClickActionTest.heard(IRewardVideoAdListener.class, heard));
        // Type 3 is the middle-page interaction, which ClickActionTest shows opening AdActivity;
        // the fixed ad id is what the download report is later matched against.
        item.put("interactionType", 3).put("adId", "ad-page");
        // Gives a default single material whose extraInfo later comes back as the traceId extra; a
        // caller that passes an empty materialList keeps it empty.
        if (!item.has("materialList")) {
            item.put("materialList", new JSONArray().put(new JSONObject().put("adId", "ad-page").put("extraInfo", "info-1")));
        }
        // The click starts the landing page through the context, and nextStarted takes that
        // intent, so the activity is built with exactly the extras the click set.
        ad.handleAdClick(new AdItemData(item), true, null);
        activity = Robolectric.buildActivity(AdActivity.class, ClickActionTest.nextStarted()).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        web = shadowOf(view);
        mobad = (JSEngine) web.getJavascriptInterface(AdActivity.JS_OBJECT_NAME);
    }

    /** Page script calls come on the WebView's own thread, not the main one. */
    private static <T> T fromPage(Callable<T> call) throws Exception {
        // Runs on a fresh single-thread executor; get blocks until the call ends and rethrows a
        // failure wrapped in ExecutionException, so a failed page call fails the test.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void showsTheUrlAnswersThePageGoesBackAndClosesOnItsCall() throws Exception {
        // The query includes oppo_union_token, and the asserts below expect both the WebView and
        // getLoadUrl to give the URL back unchanged.
        String url = landing + "?a=1&oppo_union_token=t";
        open(new JSONObject().put("targetUrl", url));
        // Read before closing, because this id keys the web action listener that closing must
        // remove.
        String landingPageId = activity.getIntent().getStringExtra(AdActivity.KEY_LANDING_PAGE_ID);

        assertEquals(url, web.getLastLoadedUrl());
        // The open callback arrives asynchronously, so it is polled with await rather than checked
        // at once.
        await("onLandingPageOpen", () -> heard.contains("onLandingPageOpen"));
        assertEquals(url, fromPage(mobad::getLoadUrl));
        assertEquals("reward-page", fromPage(mobad::getPosId));
        assertEquals(Integer.valueOf(Utils.getSdkVerCode()), fromPage(mobad::getSdkVerCode));
        assertFalse(fromPage(mobad::getJsSign).isEmpty());
        assertFalse(fromPage(mobad::isForceJsInit));
        // With back history present, the back key must go back inside the page, consume the event
        // and leave the activity running.
        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Closing from the page must finish the activity, pass onLandingPageClose on and drop the
        // listener registered under the landing page id.
        fromPage(() -> { mobad.closeWebView(); return null; });
        await("onLandingPageClose", () -> heard.contains("onLandingPageClose"));
        assertTrue(activity.isFinishing());
        assertNull(AdCallbackManager.getWebActionListener(landingPageId));
    }

    @Test
    public void downloadsWithTheLookedUpChannelAndOpensTheWebUrlForARefusedInstantApp() throws Exception {
        // A market app for market: URIs and the instant app router, so both the download and the
        // instant launch have a target.
        AdTestSupport.handles("com.example.market", "market");
        ClickActionTest.installRouter();
        open(new JSONObject().put("targetUrl", landing).put("adSource", "third_cpd")
                .put("instantAppId", "id-1").put("instantAppKey", "key-1"));

        // Opens the market for the package with channel-7, the channel ClickActionTest shows the
        // stub returning for a third_cpd lookup of com.example.game, and with the material's
        // extraInfo as traceId.
        fromPage(() -> { mobad.handleAppDownload("com.example.game"); return null; });
        Intent market = ClickActionTest.nextStarted();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals("channel-7", market.getStringExtra("pkgChannel"));
        assertEquals("info-1", market.getStringExtra("traceId"));
        // The download stat is sent in the background and carries the item's ad id.
        await("the download report", () -> !server.statsWithEvent("download").isEmpty());
        assertEquals("ad-page", server.statsWithEvent("download").get(0).getString("adId"));

        fromPage(() -> { mobad.launchInstant("hap://app/com.example.other", landing + "?web=2"); return null; });
        await("the web fallback", () -> (landing + "?web=2").equals(web.getLastLoadedUrl()));
    }

    @Test
    public void downloadsAndTriesTheInstantAppForAnAdWithoutMaterial() throws Exception {
        AdTestSupport.handles("com.example.market", "market");
        ClickActionTest.installRouter();
        // An empty material list leaves no material to take a traceId from; the channel, the
        // download report and the web fallback must still work.
        open(new JSONObject().put("targetUrl", landing).put("adSource", "third_cpd").put("materialList", new JSONArray())
                .put("instantAppId", "id-1").put("instantAppKey", "key-1"));

        fromPage(() -> { mobad.handleAppDownload("com.example.game"); return null; });
        assertEquals("channel-7", ClickActionTest.nextStarted().getStringExtra("pkgChannel"));
        await("the download report", () -> !server.statsWithEvent("download").isEmpty());
        assertEquals("ad-page", server.statsWithEvent("download").get(0).getString("adId"));

        fromPage(() -> { mobad.launchInstant("hap://app/com.example.other", landing + "?web=2"); return null; });
        await("the web fallback", () -> (landing + "?web=2").equals(web.getLastLoadedUrl()));
    }
}
