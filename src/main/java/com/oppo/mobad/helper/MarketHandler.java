package com.oppo.mobad.helper;

import com.oppo.mobad.callback.ChannelResultCallback;

/**
 * Looks up the app-market channel of a package before it is downloaded.
 */
public interface MarketHandler {

    void fetchPkgChannel(String pkgName, ChannelResultCallback callback);
}
