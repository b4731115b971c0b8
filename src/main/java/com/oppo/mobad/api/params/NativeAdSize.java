package com.oppo.mobad.api.params;

/**
 * Size of a native template view in dp. A value of 0 or less leaves that side to the layout the
 * app adds the view to (match parent for the width, wrap content for the height).
 */
public final class NativeAdSize {
  public final int widthInDp;
  public final int heightInDp;

  public NativeAdSize(int widthInDp, int heightInDp) {
    this.widthInDp = widthInDp;
    this.heightInDp = heightInDp;
  }
}
