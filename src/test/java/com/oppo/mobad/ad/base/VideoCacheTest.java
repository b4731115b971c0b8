/*
 * Tests video caching in two ways: CacheVideoTask run directly with a given URL and MD5, and
 * RewardVideoAdImpl.loadAd under changing storage space and network. The result is read through
 * FileCacheUtils.isFileCached against the MD5 that the stub computes from the served file.
 */
package com.oppo.mobad.ad.base;

import static com.oppo.mobad.AdTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.oppo.mobad.AdTestSupport;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.utils.FileCacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import stub.AdServerStub;

/** Video caching: a reward video is cached for a later load, checked by its MD5, on Wi-Fi with room to spare. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    private AdServerStub server;
    private String url;
    private String md5;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.start();
        url = server.baseUrl() + "/files/video.mp4";
        md5 = server.md5Of("video.mp4");
    }

    @Test
    public void keepsOnlyAFileWithItsMd5() throws Exception {
        RewardVideoAdImpl ad = new RewardVideoAdImpl(0, AdTestSupport.app(), "cache", null);
        // With an MD5 that does not match the file, nothing counts as cached and the cache
        // directory is left empty.
        new CacheVideoTask(ad, new MaterialFileData(new JSONObject().put("url", url).put("md5", "0123456789abcdef0123456789abcdef"))).run();
        assertFalse(FileCacheUtils.isFileCached(url, md5));
        assertArrayEquals(new String[0], new File(FileCacheUtils.getCacheFilePath(url)).getParentFile().list());

        new CacheVideoTask(ad, new MaterialFileData(new JSONObject().put("url", url).put("md5", md5))).run();
        assertTrue(FileCacheUtils.isFileCached(url, md5));
    }

    @Test
    public void cachesOnLoadOnlyOnWifiWithMoreThanTwoGigabytesFreeWhereTheCacheIs() throws Exception {
        RewardVideoAdImpl ad = new RewardVideoAdImpl(0, AdTestSupport.app(), AdTestSupport.posIdLike("reward"), null);
        // Wi-Fi and 4 GiB free on the external storage, but 256 MiB where the cache is
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(AdTestSupport.app().getCacheDir(), 1 << 16, 1 << 16, 1 << 16);
        // Each load adds one fetch to the server's cumulative count, so the calls pass 1, 2 and 3
        // in order.
        load(ad, 1);
        assertFalse(FileCacheUtils.isFileCached(url, md5));

        // room enough where the cache is, but on mobile data
        ShadowStatFs.registerStats(AdTestSupport.app().getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        AdTestSupport.setWifi(false);
        load(ad, 2);
        assertFalse(FileCacheUtils.isFileCached(url, md5));

        // both
        AdTestSupport.setWifi(true);
        load(ad, 3);
        await("cached", () -> FileCacheUtils.isFileCached(url, md5));
    }

    /**
     * Moves the clock 2 s, loads, and waits for the nth fetch; settle then lets any cache task
     * started by the load finish before the absence of a file is asserted.
     */
    private void load(RewardVideoAdImpl ad, int requests) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ad.loadAd(null);
        await("fetch", () -> server.adRequests().size() == requests);
        AdTestSupport.settle();
    }
}
