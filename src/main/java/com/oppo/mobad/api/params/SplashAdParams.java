package com.oppo.mobad.api.params;

import android.view.View;

/**
 * Splash ad settings, built with {@link Builder}. An empty title falls back to the app's name and
 * an empty desc to a default greeting.
 */
public final class SplashAdParams {
  /**
   * Milliseconds the ad fetch may take.
   */
  public final long fetchTimeout;
  /**
   * Whether the preload page (app title, desc and bottom area) shows while the ad is fetched.
   */
  public final boolean showPreLoadPage;
  public final String title;
  public final String desc;
  /**
   * The app's own bottom view; null uses the default bottom area.
   */
  public final View bottomArea;

  private SplashAdParams(Builder builder) {
    fetchTimeout = builder.fetchTimeout;
    showPreLoadPage = builder.showPreLoadPage;
    title = builder.title;
    desc = builder.desc;
    bottomArea = builder.bottomArea;
  }

  @Override
  public String toString() {
    return "SplashAdParams{fetchTimeout=" + fetchTimeout + ", showPreLoadPage=" + showPreLoadPage
        + ", title='" + title + "', desc='" + desc + "', bottomArea=" + bottomArea + "}";
  }

  public static final class Builder {
    private long fetchTimeout = 3000L;
    private boolean showPreLoadPage = false;
    private String title;
    private String desc;
    private View bottomArea;

    public Builder setFetchTimeout(long fetchTimeout) {
      this.fetchTimeout = fetchTimeout;
      return this;
    }

    public Builder setShowPreLoadPage(boolean showPreLoadPage) {
      this.showPreLoadPage = showPreLoadPage;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setDesc(String desc) {
      this.desc = desc;
      return this;
    }

    public Builder setBottomArea(View bottomArea) {
      this.bottomArea = bottomArea;
      return this;
    }

    public SplashAdParams build() {
      return new SplashAdParams(this);
    }
  }
}
