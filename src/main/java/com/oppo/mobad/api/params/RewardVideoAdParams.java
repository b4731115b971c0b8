package com.oppo.mobad.api.params;

/**
 * Reward video load settings, built with {@link Builder}.
 */
public final class RewardVideoAdParams {
  /**
   * Milliseconds the ad fetch may take.
   */
  public final long fetchTimeout;

  private RewardVideoAdParams(Builder builder) {
    fetchTimeout = builder.fetchTimeout;
  }

  @Override
  public String toString() {
    return "RewardVideoAdParams{fetchTimeout=" + fetchTimeout + "}";
  }

  public static final class Builder {
    private long fetchTimeout = 30000L;

    public Builder setFetchTimeout(long fetchTimeout) {
      this.fetchTimeout = fetchTimeout;
      return this;
    }

    public RewardVideoAdParams build() {
      return new RewardVideoAdParams(this);
    }
  }
}
