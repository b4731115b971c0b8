/*
 * Drives RewardVideoAdImpl under Robolectric against the AdServerStub, from load through
 * VideoActivity to the end of the video. The listener built in load appends a short name for each
 * callback to heard, and heard is cleared before each load and each show, so every assertion sees
 * only the callbacks since then. show takes the Intent that showAd started and builds
 * VideoActivity from it over a fake 20-second media source. play moves the main looper's clock so
 * the fake player advances. Assertions then check the callback order, views picked by index, alert
 * dialogs, and the statistics the server recorded.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.activity.AdActivity;
import com.oppo.mobad.activity.VideoActivity;
import com.oppo.mobad.api.impl.ad.RewardVideoAdImpl;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.utils.FileCacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.AdServerStub;

/** The reward video ad and its video cache, from the load through VideoActivity to the reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    private AdServerStub server;
    private String videoUrl;
    /**
     * Listener callbacks in the order they arrive; the reward entry also carries its first data
     * value.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        videoUrl = server.baseUrl() + "/files/video.mp4";
        // the video is cached only with more than 2 GiB free where the cache is
        ShadowStatFs.registerStats(AdTestSupport.app().getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * Returns as soon as the first callback arrives, which may be onAdSuccess or onAdFailed, so
     * callers check heard.get(0) for which one it was.
     */
    private RewardVideoAdImpl load(String posId) throws Exception {
        RewardVideoAdImpl ad = new RewardVideoAdImpl(AdTestSupport.app(), posId, new IRewardVideoAdListener() {
            @Override public void onAdSuccess() { heard.add("success"); }
            @Override public void onAdFailed(String errMsg) { heard.add("failed " + errMsg); }
            @Override public void onAdClick(long position) { heard.add("click"); }
            @Override public void onVideoPlayStart() { heard.add("start"); }
            @Override public void onVideoPlayComplete() { heard.add("complete"); }
            @Override public void onVideoPlayError(String errMsg) { heard.add("error " + errMsg); }
            @Override public void onVideoPlayClose(long position) { heard.add("close"); }
            @Override public void onLandingPageOpen() { heard.add("landing open"); }
            @Override public void onLandingPageClose() { heard.add("landing close"); }
            // Data is added only when present: onReward("com.example.game") gives "reward
            // com.example.game", and onReward() gives just "reward".
            @Override public void onReward(Object... data) { heard.add("reward" + (data.length > 0 ? " " + data[0] : "")); }
        });
        // Cleared after the listener is built and before loadAd, so the await below ends on this
        // load's own answer.
        heard.clear();
        ad.loadAd(null);
        await("load answer", () -> !heard.isEmpty());
        return ad;
    }

    /** Shows the ad and starts the VideoActivity it asked for, the video lasting 20 s. */
    private Activity show(RewardVideoAdImpl ad, String playUrl) {
        heard.clear();
        ad.showAd();
        // Takes the Intent that showAd just started off Robolectric's queue; it must be read
        // before the next activity start puts another one there.
        Intent intent = shadowOf(AdTestSupport.app()).getNextStartedActivity();
        // Media info is keyed by the exact data source, so playUrl must be the one VideoActivity
        // opens: the cache path for a cached video, the stream URL otherwise; 20000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static void play(int seconds) {
        // Advances the paused main looper's clock and runs everything due by then, so play(21)
        // carries the fake 20-second video past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The creative's views: player, logo, volume, close, then the click bar. */
    private static View overlay(Activity activity, int index) {
        // The creative's root is the first child of the content frame, and the index picks a view
        // within it; a change in that layout breaks these lookups with a cast error or a wrong
        // view.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The failure message is the dialog's actual text, and only its start is compared.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()), shadowOf(dialog).getMessage().toString().startsWith(message));
        return dialog;
    }

    private List<String> progress() {
        List<String> found = new ArrayList<>();
        // Collects the "vPrs" value of every videoProgress statistic in arrival order.
        for (JSONObject stat : server.statsWithEvent("videoProgress")) {
            found.add(stat.optString("vPrs"));
        }
        return found;
    }

    @Test
    public void cachesTheVideoThenPlaysItToTheEndAndRewards() throws Exception {
        String posId = posIdLike("reward");
        RewardVideoAdImpl ad = load(posId);
        // Nothing is cached at the first load, so it fails with 10401; the awaited cache below
        // shows that the load still fetched the video.
        assertEquals("failed code=10401,msg=no local cached video to play.", heard.get(0));
        // The file counts as cached only with the MD5 that the server computes from the served
        // file.
        await("video cached", () -> FileCacheUtils.isFileCached(videoUrl, server.md5Of("video.mp4")));
        heard.clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ad.loadAd(null);
        await("onAdSuccess", () -> heard.contains("success"));
        assertTrue(ad.isReady());
        assertEquals(1, ad.getRewardScene());

        // The ad plays from the cache, so the fake media is registered under the cache path.
        Activity activity = show(ad, FileCacheUtils.getCacheFilePath(videoUrl));
        play(21);
        await("reward", () -> heard.contains("reward"));
        // The full sequence is checked, so an extra callback such as a click or an error also
        // fails this test.
        assertEquals("[start, complete, reward]", heard.toString());
        // Five progress points are expected; containsAll leaves their order unchecked, since the
        // stub records requests on a cached thread pool.
        await("100 %", () -> progress().size() == 5);
        assertTrue(progress().toString(), progress().containsAll(Arrays.asList("0", "25", "50", "75", "100")));
        // After the end, the close view at index 3 shows the close label.
        assertEquals("关闭", ((TextView) overlay(activity, 3)).getText().toString());
    }

    @Test
    public void opensTheLandingPageOfTheMaterialWhenTheVideoEnds() throws Exception {
        // getAd returns a parsed copy, so the edit below changes only the answer this test
        // registers.
        JSONObject adData = server.getAd("reward-stream");
        adData.getJSONArray("adItemList").getJSONObject(0).getJSONArray("materialList").getJSONObject(0)
                .put("landingPage", server.baseUrl() + "/files/landing.html");
        RewardVideoAdImpl ad = load(posIdAnswering(adData));
        // The ad is shown from the stream URL, and the fake media is registered for that URL.
        Activity video = show(ad, videoUrl);
        play(21);
        // When the video ends, the activity finishes and starts AdActivity with the material's
        // landing page as its load URL.
        assertTrue(video.isFinishing());
        Intent web = shadowOf(AdTestSupport.app()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/files/landing.html", web.getStringExtra(AdActivity.KEY_LOAD_URL));
        AdActivity page = Robolectric.buildActivity(AdActivity.class, web).setup().get();
        await("landing open", () -> heard.contains("landing open"));
        // The back key on the landing page ends it, which produces onLandingPageClose.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("landing close", () -> heard.contains("landing close"));
        assertEquals("[start, complete, landing open, landing close]", heard.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void streamsOnMobileDataAfterAskingAndPassesTheOverlayOn() throws Exception {
        JSONObject adData = server.getAd("reward-stream");
        adData.getJSONArray("adItemList").getJSONObject(0).put("interactionType", 3)
                .put("targetUrl", server.baseUrl() + "/files/landing.html");
        RewardVideoAdImpl ad = load(posIdAnswering(adData));
        // This ad answers success with nothing cached, unlike the "reward" ad in the first test.
        assertEquals("[success]", heard.toString());
        // Wi-Fi is turned off only after the load, so only the show meets mobile data and asks
        // first.
        AdTestSupport.setWifi(false);
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer that VideoActivity creates so that its volume can be read; a
        // one-element array is used because the lambda cannot assign a local.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        Activity activity = show(ad, videoUrl);
        // Nothing plays before the dialog is answered.
        assertTrue(heard.isEmpty());
        dialog("当前为非WIFI环境").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative button and 3 s of playing, start has been heard but not complete.
        play(3);
        assertEquals("[start]", heard.toString());
        TextView logo = (TextView) overlay(activity, 1);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals("Ad", logo.getText().toString());

        // Playback starts at left volume 0; a click on the volume view at index 2 raises it to 1.
        assertEquals(0f, shadowOf(player[0]).getLeftVolume(), 0f);
        overlay(activity, 2).performClick();
        assertEquals(1f, shadowOf(player[0]).getLeftVolume(), 0f);

        // a click runs the middle page; its landing page's show and close reach the app
        overlay(activity, 4).performClick();
        Intent[] web = new Intent[1];
        // Assigns inside the condition, so web[0] holds the first started Intent once one appears.
        await("landing page", () -> (web[0] = shadowOf(AdTestSupport.app()).getNextStartedActivity()) != null);
        // onWebViewClose is called directly on the page rather than sending a back key.
        Robolectric.buildActivity(AdActivity.class, web[0]).setup().get().onWebViewClose();
        await("landing close", () -> heard.contains("landing close"));
        // Only 3 s have played, so there is no complete between start and click.
        assertEquals("[start, click, landing open, landing close]", heard.toString());

        // closing before the end asks first
        overlay(activity, 3).performClick();
        // The positive button confirms closing before the end, which ends the activity with
        // onVideoPlayClose and no reward.
        dialog("现在关闭视频将无法获得奖励").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("close", () -> heard.contains("close"));
        assertTrue(activity.isFinishing());
        assertFalse(heard.toString(), heard.contains("reward"));
    }

    @Test
    public void rewardsTheLaunchOfTheAppItHadInstalled() throws Exception {
        RewardVideoAdImpl ad = load(posIdLike("reward-stream"));
        ShadowPackageManager packages = shadowOf(AdTestSupport.app().getPackageManager());
        // Gives the market intent a resolving activity, so the click has a market to send the
        // download to.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")),
                resolveInfo("com.example.market"));
        Activity activity = show(ad, videoUrl);
        play(2);
        overlay(activity, 4).performClick();
        // the click runs the download through the market, then waits for the install
        await("click reported", () -> !server.statsWithEvent("click").isEmpty());
        // A click result of "1" is the value the test expects for a click that was carried out.
        assertEquals("1", server.statsWithEvent("click").get(0).getString("result"));

        // Installs the game and gives it a launcher activity, so that the package can later be
        // launched.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.example.game";
        packages.installPackage(game);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.game"), resolveInfo("com.example.game"));
        // The package-added broadcast carries a package: URI; settle lets it be handled before
        // heard is checked.
        AdTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        AdTestSupport.settle();
        // The install alone yields no reward.
        assertEquals("[start, click]", heard.toString());

        // installed, the click button opens the app, which is the reward of scene 3
        overlay(activity, 4).performClick();
        // The reward's first data value is the package name of the launched app.
        await("reward", () -> heard.contains("reward com.example.game"));
    }

    /**
     * A minimal ResolveInfo whose activity is named pkgName + ".Main", e.g. com.example.game.Main.
     */
    private static ResolveInfo resolveInfo(String pkgName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkgName;
        info.activityInfo.name = pkgName + ".Main";
        return info;
    }

    @Test
    public void reportsTheErrorOfTheDialogOnceConfirmed() throws Exception {
        JSONObject adData = server.getAd("reward-stream");
        // The stub turns expireIn -60 into an expireTime one minute before the fetch, so the ad
        // has already expired.
        adData.getJSONArray("adItemList").getJSONObject(0).put("expireIn", -60);
        RewardVideoAdImpl expired = load(posIdAnswering(adData));
        assertFalse(expired.isReady());
        Activity activity = show(expired, videoUrl);
        // The dialog appears at once on show, but the error is held back: heard stays empty
        // through settle until the positive button is clicked.
        AlertDialog dialog = dialog("暂时没有视频了");
        AdTestSupport.settle();
        assertTrue(heard.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("error", () -> !heard.isEmpty());
        // The same 10404 code is also reported to the server as an event "4" statistic with
        // rsCode.
        assertEquals("[error code=10404,msg=now time over ad expire time.]", heard.toString());
        assertTrue(activity.isFinishing());
        await("event 4", () -> !server.statsWithEvent("4").isEmpty());
        assertEquals("10404", server.statsWithEvent("4").get(0).getString("rsCode"));

        // a video the player cannot open
        RewardVideoAdImpl broken = load(posIdLike("reward-stream"));
        // Makes the player throw an IOException for this data source, so VideoActivity cannot open
        // the video.
        ShadowMediaPlayer.addException(DataSource.toDataSource(videoUrl), new IOException("unreadable"));
        heard.clear();
        broken.showAd();
        // Builds the activity by hand rather than through show, which would register playable
        // media for the same URL.
        Robolectric.buildActivity(VideoActivity.class, shadowOf(AdTestSupport.app()).getNextStartedActivity()).setup();
        dialog("暂时没有视频了").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("error", () -> !heard.isEmpty());
        // A player failure gives 10411, through the same confirm-then-report dialog as the expired
        // ad.
        assertEquals("[error code=10411,msg=video play error.]", heard.toString());
    }
}
