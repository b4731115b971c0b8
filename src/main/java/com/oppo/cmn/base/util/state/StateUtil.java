package com.oppo.cmn.base.util.state;

import android.content.Context;

/**
 * The player state the reward video creative sets when it creates its player.
 */
public final class StateUtil {

    private static volatile int state;

    private StateUtil() {
    }

    public static void setState(Context context, int value) {
        state = value;
    }
}
