/*
 * Runs the example app end to end in one Robolectric test. It fakes the device identity, Wi-Fi,
 * cache storage and clock that the SDK reads, then routes the SDK to a local ad-server stub and
 * starts ExampleActivity. Each VideoActivity the app launches gets a media entry for its first
 * material file so that playback can proceed. Once the activity finishes, the test prints the
 * stats and tracking hits the stub received and stops the stub. Time passes only through run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.oppo.mobad.activity.VideoActivity;
import com.oppo.mobad.biz.ui.data.AdItemData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stub.AdServerStub;

/**
 * Runs ExampleActivity under Robolectric the way Android would, on a device the SDK's check accepts,
 * on Wi-Fi, against the ad-server stub of stubs/: `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void runTheExampleApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setBrand("OPPO");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c0a9e7b1f2468");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, for which NetTool.isNetworkAvailable and isWifiConnected both
        // return true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers 1 << 20 (1,048,576) blocks of total, free and available space for the cache
        // dir, the path StorageTool.getAvailableBytes reads.
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        AdServerStub server = new AdServerStub(new File("stubs/data"));
        server.useForSdk();

        // setup() takes the activity through create, start and resume, so onCreate has built the
        // splash ad by the next line.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // 8 seconds: 40 rounds of 40 ms real sleep (1.6 s) and 200 ms of main-looper time (8 s of
        // device time).
        run(8);
        Intent started;
        // Drains every intent the app started; only those aimed at VideoActivity are acted on, the
        // others are dropped.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && VideoActivity.class.getName().equals(started.getComponent().getClassName())) {
                // the device's player knows the streamed video
                AdItemData item = started.getParcelableExtra("adItemData");
                String url = item.getMaterialList().get(0).getMaterialFileList().get(0).getUrl();
                // ShadowMediaPlayer plays only data sources it has been told about; this one lasts
                // 20000 ms and prepares with no delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
                ExampleActivity.print("Android starts the reward video player");
                Robolectric.buildActivity(VideoActivity.class, started).setup();
                // 25 s of device time exceeds the 20 s video, so playback can reach its end.
                run(25);
            }
        }
        activity.finish();
        // One more second of device time, letting work queued by finish() run before the stub's
        // records are read.
        run(1);
        for (JSONObject stat : server.stats()) {
            ExampleActivity.print("ad server got stat event=" + stat.optString("event") + " posId=" + stat.optString("posId"));
        }
        ExampleActivity.print("ad server got " + server.trackingHits().size() + " tracking hits");
        server.stop();
    }

    /** Lets the app run: background work in real time, timers in device time. */
    private static void run(int seconds) throws InterruptedException {
        // seconds * 5 rounds of 200 ms give exactly `seconds` of device time, while the 40 ms
        // sleeps give background threads real time, a fifth as long.
        for (int i = 0; i < seconds * 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
