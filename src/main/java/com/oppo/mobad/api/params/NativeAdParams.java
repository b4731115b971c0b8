package com.oppo.mobad.api.params;

/**
 * Load settings of a native or native template ad. The fetch timeout is fixed when the ad is
 * created, so there is nothing to set yet.
 */
public final class NativeAdParams {
}
