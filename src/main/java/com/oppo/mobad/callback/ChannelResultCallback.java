package com.oppo.mobad.callback;

/**
 * Answer of the channel lookup for a package; pkgChannel is null when the lookup failed.
 */
public interface ChannelResultCallback {

    void onChannelFetched(String pkgName, String pkgChannel);
}
