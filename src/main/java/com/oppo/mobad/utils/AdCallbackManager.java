package com.oppo.mobad.utils;

import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.mobad.biz.ui.listener.VideoStateListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Links the SDK's activities back to the ad that started them: the reward video's listener by
 * play id, the landing page's listener by landing page id.
 */
public final class AdCallbackManager {

    private static final Map<String, VideoStateListener> VIDEO_LISTENERS =
            new ConcurrentHashMap<String, VideoStateListener>();
    private static final Map<String, IWebActionListener> WEB_ACTION_LISTENERS =
            new ConcurrentHashMap<String, IWebActionListener>();

    private AdCallbackManager() {
    }

    public static void register(String playId, VideoStateListener listener) {
        VIDEO_LISTENERS.put(playId, listener);
    }

    /**
     * The listener registered under playId, or null.
     */
    public static VideoStateListener getListener(String playId) {
        return null != playId ? VIDEO_LISTENERS.get(playId) : null;
    }

    public static void removeListener(String playId) {
        if (null != playId) {
            VIDEO_LISTENERS.remove(playId);
        }
    }

    public static void registerWebActionListener(String landingPageId, IWebActionListener listener) {
        WEB_ACTION_LISTENERS.put(landingPageId, listener);
    }

    /**
     * The listener registered under landingPageId, or null.
     */
    public static IWebActionListener getWebActionListener(String landingPageId) {
        return null != landingPageId ? WEB_ACTION_LISTENERS.get(landingPageId) : null;
    }

    public static void removeWebActionListener(String landingPageId) {
        if (null != landingPageId) {
            WEB_ACTION_LISTENERS.remove(landingPageId);
        }
    }
}
