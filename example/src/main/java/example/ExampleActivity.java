/*
 * Drives the ad SDK from one full-screen activity. onCreate makes a vertical LinearLayout the
 * content view, initialises the SDK and builds the splash ad. The splash listener calls
 * showOtherAds when the splash fails or is dismissed. showOtherAds creates and loads the
 * interstitial, reward video, native, native template and banner ads, each with a listener that
 * logs through print. The interstitial and reward video are shown from their ready callbacks,
 * while native results, the first template view and the banner view go into the column. onDestroy
 * releases those five ads only when showOtherAds has run.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.oppo.mobad.api.impl.ad.BannerAdImpl;
import com.oppo.mobad.api.impl.ad.InterstitialAdImpl;
import com.oppo.mobad.api.impl.ad.NativeAdImpl;
import com.oppo.mobad.api.impl.ad.NativeTempletAdImpl;
import com.oppo.mobad.api.impl.ad.RewardVideoAdImpl;
import com.oppo.mobad.api.impl.ad.SplashAdImpl;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.api.params.NativeAdSize;
import com.oppo.mobad.api.params.RewardVideoAdParams;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.utils.AdUtils;

import java.util.Arrays;
import java.util.List;

/**
 * An app's activity using the SDK: it initialises it, shows a splash ad, then an interstitial, a
 * reward video, a native ad, native template ads and a banner, and prints what its listeners hear.
 */
public class ExampleActivity extends Activity {
    /**
     * The splash listener below reads this field in onAdDismissed, so the field must already hold
     * the object when the SDK calls back.
     */
    private SplashAdImpl splashAd;
    private InterstitialAdImpl interstitialAd;
    private RewardVideoAdImpl rewardVideoAd;
    private NativeAdImpl nativeAd;
    private NativeTempletAdImpl templetAd;
    private BannerAdImpl bannerAd;
    /**
     * Holds the content view; the native impression, the first template view and the banner view
     * are all stacked in it, top to bottom in the order they arrive.
     */
    private LinearLayout column;

    /**
     * Every listener here and ExampleRun log through this, so all of the example's output carries
     * one prefix and can be picked out of stdout.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the flag that ScreenUtils.isFullScreen tests, before any content or ad is attached
        // to the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);

        // Initialises the SDK with this activity and the app id before any ad object below is
        // constructed.
        AdUtils.init(this, "example-app");
        SplashAdParams params = new SplashAdParams.Builder().setTitle("Example app")
                .setDesc("Shows every kind of ad").setShowPreLoadPage(true).build();
        // No load or show call follows for the splash; constructing it with the listener and
        // params is all this activity does.
        splashAd = new SplashAdImpl(this, "splash", new ISplashAdListener() {
            public void onAdShow() { print("splash onAdShow"); }
            public void onAdClick() { print("splash onAdClick"); }
            // Both failure and dismissal lead to showOtherAds; if both were reported, showOtherAds
            // would run twice and replace every ad field.
            public void onAdFailed(String errMsg) { print("splash onAdFailed " + errMsg); showOtherAds(); }
            public void onAdDismissed() {
                print("splash onAdDismissed");
                // The splash is released here rather than in onDestroy, which never touches
                // splashAd.
                splashAd.destroyAd();
                showOtherAds();
            }
        }, params);
    }

    private void showOtherAds() {
        interstitialAd = new InterstitialAdImpl(this, "interstitial");
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            // The interstitial is shown only from onAdReady, that is, after loadAd below has
            // produced an ad.
            public void onAdReady() { print("interstitial onAdReady"); interstitialAd.showAd(); }
            public void onAdShow() { print("interstitial onAdShow"); }
            public void onAdClick() { print("interstitial onAdClick"); }
            public void onAdClose() { print("interstitial onAdClose"); }
            public void onAdFailed(String errMsg) { print("interstitial onAdFailed " + errMsg); }
        });
        interstitialAd.loadAd();

        rewardVideoAd = new RewardVideoAdImpl(this, "reward-stream", new IRewardVideoAdListener() {
            // Like the interstitial, the reward video is shown only once loading succeeds; it
            // reads the field, which is assigned before loadAd runs.
            public void onAdSuccess() { print("reward onAdSuccess"); rewardVideoAd.showAd(); }
            public void onAdFailed(String errMsg) { print("reward onAdFailed " + errMsg); }
            public void onAdClick(long position) { print("reward onAdClick at " + position); }
            public void onVideoPlayStart() { print("reward onVideoPlayStart"); }
            public void onVideoPlayComplete() { print("reward onVideoPlayComplete"); }
            public void onVideoPlayError(String errMsg) { print("reward onVideoPlayError " + errMsg); }
            public void onVideoPlayClose(long position) { print("reward onVideoPlayClose at " + position); }
            public void onLandingPageOpen() { print("reward onLandingPageOpen"); }
            public void onLandingPageClose() { print("reward onLandingPageClose"); }
            public void onReward(Object... data) { print("reward onReward " + Arrays.toString(data)); }
        });
        rewardVideoAd.loadAd(new RewardVideoAdParams.Builder().build());

        nativeAd = new NativeAdImpl(this, "native", new INativeAdListener() {
            // Only the first item and its first image are used; an empty list, or an item with no
            // image, throws IndexOutOfBoundsException here.
            public void onAdSuccess(List<INativeAdData> list) {
                INativeAdData data = list.get(0);
                print("native onAdSuccess title=" + data.getTitle() + " desc=" + data.getDesc()
                        + " image=" + data.getImgFiles().get(0).getUrl());
                // Reports the impression against the column that hosts the ad.
                data.onAdShow(column);
            }
            public void onAdFailed(NativeAdError error) { print("native onAdFailed " + error); }
        });
        nativeAd.loadAd(new NativeAdParams());

        // Requests template ads with a NativeAdSize of 320 by 100; only the first returned view is
        // added to the column, the rest are counted in the log.
        templetAd = new NativeTempletAdImpl(this, "template", new NativeAdSize(320, 100), new INativeTempletAdListener() {
            public void onAdSuccess(List<INativeTempletAdView> list) {
                print("template onAdSuccess views=" + list.size());
                column.addView(list.get(0).getAdView());
            }
            public void onAdFailed(NativeAdError error) { print("template onAdFailed " + error); }
        });
        templetAd.loadAd(new NativeAdParams());

        bannerAd = new BannerAdImpl(this, "banner");
        bannerAd.setAdListener(new IBannerAdListener() {
            public void onAdReady() { print("banner onAdReady"); }
            public void onAdShow() { print("banner onAdShow"); }
            public void onAdClick() { print("banner onAdClick"); }
            public void onAdClose() { print("banner onAdClose"); }
            public void onAdFailed(String errMsg) { print("banner onAdFailed " + errMsg); }
        });
        // The banner's view joins the column before loadAd, so the banner needs no further attach
        // step once loaded.
        column.addView(bannerAd.getAdView());
        bannerAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // interstitialAd is set only in showOtherAds, which creates all five ads together, so this
        // single null test covers them; if the splash never ended, none exist and nothing is
        // destroyed.
        if (null != interstitialAd) {
            interstitialAd.destroyAd();
            rewardVideoAd.destroyAd();
            nativeAd.destroyAd();
            templetAd.destroyAd();
            bannerAd.destroyAd();
        }
        super.onDestroy();
    }
}
