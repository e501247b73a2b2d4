// Stand-in for the AppLovin SDK's zone banner sizes.
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    public static final AppLovinAdSize LEADER = new AppLovinAdSize(728, 90);
    public static final AppLovinAdSize MREC = new AppLovinAdSize(300, 250);
    public final int width;
    public final int height;

    private AppLovinAdSize(int width, int height) { this.width = width; this.height = height; }
}
