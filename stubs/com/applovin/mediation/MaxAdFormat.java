// Stand-in for the MAX ad formats; banners answer their adaptive size (the standard height here).
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);
    private final String label;
    final int width;
    final int height;

    private MaxAdFormat(String label, int width, int height) { this.label = label; this.width = width; this.height = height; }

    /**
     * Both overloads keep the format's fixed height, unlike the SDK, which computes an adaptive
     * height from the width.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) { return new AppLovinSdkUtils.Size(width, height); }
    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) { return new AppLovinSdkUtils.Size(widthDp, height); }
    @Override public String toString() { return label; }
}
