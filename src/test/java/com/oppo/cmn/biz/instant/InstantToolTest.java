package com.oppo.cmn.biz.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.b.a.instant.data.CursorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.InstantRouterStub;

/** The instant-app launch: every failed launch still answers the handler, so the caller can fall back to the web. */
@RunWith(RobolectricTestRunner.class)
public class InstantToolTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final CursorHandler handler = new CursorHandler() {
        @Override
        public void onResponse(Response response) {
            answers.add(response.getCode() + " " + response.getMessage());
        }
    };

    private void open(String url) {
        InstantTool.openInstant(context, "id-1", "key-1", url, handler, "10001", "trace-1");
    }

    @Test
    public void answersEveryFailure() {
        open("hap://app/com.example.quick");
        assertEquals("[-4 router not installed]", answers.toString());

        PackageInfo router = new PackageInfo();
        // A package named after the stub's authority is enough for openInstant to see the router
        // as installed.
        router.packageName = InstantRouterStub.AUTHORITY;
        shadowOf(context.getPackageManager()).installPackage(router);
        // Cleared before each step so that the assertion sees only that step's answers.
        answers.clear();
        open("com.example.quick");
        assertEquals("[-4 invalid url]", answers.toString());

        // the router takes the request (no provider registered: Robolectric accepts the insert) and never answers
        answers.clear();
        open("hap://app/com.example.quick");
        // Idling the main looper for 4900 ms and then 200 ms more pins the timeout between 4.9 and
        // 5.1 seconds after the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[-8 timeout]", answers.toString());
    }
}
