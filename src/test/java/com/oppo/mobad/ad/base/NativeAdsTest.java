/*
 * Drives the native, native template and banner facades against the stub server, with a
 * FrameLayout as the activity's content to hold their views. Every listener feeds one heard list
 * of mixed types: ad data, template views, errors or callback names. assertClickRan checks the
 * shared result of a click: a VIEW intent for the landing file, the click tracking hit for the
 * given ad kind, and a click stat with result 1.
 */
package com.oppo.mobad.ad.base;

import static com.oppo.mobad.AdTestSupport.app;
import static com.oppo.mobad.AdTestSupport.await;
import static com.oppo.mobad.AdTestSupport.posIdLike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.api.impl.ad.BannerAdImpl;
import com.oppo.mobad.api.impl.ad.NativeAdImpl;
import com.oppo.mobad.api.impl.ad.NativeTempletAdImpl;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.api.params.NativeAdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.AdServerStub;

/** Native, native template and banner ads, through their facades. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private AdServerStub server;
    private Activity activity;
    private FrameLayout layout;
    /**
     * Holds objects because the native listeners add data or views and errors while the banner
     * adds strings.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // Registers an app for http so the click's VIEW intent for the landing URL has a handler.
        AdTestSupport.handles("com.example.browser", "http");
    }

    private INativeAdListener nativeListener() {
        return new INativeAdListener() {
            @Override public void onAdSuccess(List<INativeAdData> list) { heard.addAll(list); }
            @Override public void onAdFailed(NativeAdError error) { heard.add(error); }
        };
    }

    private INativeTempletAdListener templetListener() {
        return new INativeTempletAdListener() {
            @Override public void onAdSuccess(List<INativeTempletAdView> list) { heard.addAll(list); }
            @Override public void onAdFailed(NativeAdError error) { heard.add(error); }
        };
    }

    private BannerAdImpl banner(String posId) {
        BannerAdImpl ad = new BannerAdImpl(activity, posId);
        ad.setAdListener(new IBannerAdListener() {
            @Override public void onAdReady() { heard.add("ready"); }
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdClose() { heard.add("close"); }
            @Override public void onAdFailed(String errMsg) { heard.add("failed " + errMsg); }
        });
        return ad;
    }

    /** The click opened the landing URL (detail page) and fired the click URL; its result was reported. */
    private void assertClickRan(String ad) throws Exception {
        Intent[] started = new Intent[1];
        // A one-slot array keeps the intent the lambda polls for.
        await("detail page", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(server.baseUrl() + "/files/landing.html", started[0].getDataString());
        await("click tracking", () -> server.trackingHits().stream().anyMatch(h -> h.startsWith("/track/click?ad=" + ad)));
        // Any click stat with result 1 passes, whatever its pos id.
        await("click report", () -> server.stats().stream().anyMatch(
                s -> "click".equals(s.optString("event")) && "1".equals(s.optString("result"))));
    }

    @Test
    public void nativeAdGivesItsDataAndReportsShowAndClick() throws Exception {
        String posId = posIdLike("native");
        // Loaded with the application context rather than the activity, and with default params.
        new NativeAdImpl(app(), posId, nativeListener()).loadAd(new NativeAdParams());

        await("onAdSuccess", () -> !heard.isEmpty());
        // The first entry is the first data item delivered by onAdSuccess.
        INativeAdData data = (INativeAdData) heard.get(0);
        assertEquals("Native title", data.getTitle());
        assertEquals("Native description", data.getDesc());
        assertEquals(server.baseUrl() + "/files/ad.png", data.getImgFiles().get(0).getUrl());
        assertEquals(server.md5Of("ad.png"), data.getIconFiles().get(0).getMd5());
        // Native requests carry adType 4, where AdFetchTest sees 2 for interstitials.
        assertEquals(4, server.adRequests().get(0).getInt("adType"));
        await("event 1", () -> !server.statsWithEvent("1").isEmpty());

        // Show and click are given null views, and the expose and click reports must still go out,
        // as the waits check.
        data.onAdShow(null);
        await("expose", () -> server.trackingHits().contains("/track/expose?ad=native")
                && !server.statsWithEvent("expose").isEmpty());
        data.onAdClick(null);
        assertClickRan("native");
    }

    @Test
    public void templateAdGivesViewsAtTheSize() throws Exception {
        // A size of 320 by 100 dp; the view's layout params must hold the same values converted to
        // pixels.
        new NativeTempletAdImpl(activity, posIdLike("native"), new NativeAdSize(320, 100), templetListener())
                .loadAd(new NativeAdParams());

        await("onAdSuccess", () -> !heard.isEmpty());
        View view = ((INativeTempletAdView) heard.get(0)).getAdView();
        layout.addView(view);
        assertEquals(ScreenUtils.dip2px(activity, 320), view.getLayoutParams().width);
        assertEquals(ScreenUtils.dip2px(activity, 100), view.getLayoutParams().height);
        await("expose", () -> server.trackingHits().contains("/track/expose?ad=native"));

        ((ViewGroup) view).getChildAt(0).performClick();
        // The click on the template view's first child opens the landing page and reports just as
        // the native data click does.
        assertClickRan("native");
    }

    @Test
    public void bannerShowsInItsViewAndPassesOnShowClickAndClose() throws Exception {
        BannerAdImpl ad = banner(posIdLike("banner"));
        View view = ad.getAdView();
        layout.addView(view);
        ad.loadAd();

        await("show", () -> heard.contains("show"));
        // The first entry shows ready came before show.
        assertEquals("ready", heard.get(0));
        await("expose", () -> server.trackingHits().contains("/track/expose?ad=banner"));

        ViewGroup banner = (ViewGroup) view;
        // A click on child 0 is passed on as onAdClick and runs the landing action.
        banner.getChildAt(0).performClick();
        assertTrue(heard.contains("click"));
        assertClickRan("banner");

        // Child 1 closes the banner: close is the last callback and the view is removed from its
        // parent.
        banner.getChildAt(1).performClick();
        assertEquals("close", heard.get(heard.size() - 1));
        assertNull(view.getParent());
        await("close tracking", () -> server.trackingHits().contains("/track/close?ad=banner"));
        ad.destroyAd();
    }
}
