// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): a native request's
// options (the AdChoices corner and media aspect ratio), which the stand-in's ads, without media or
// AdChoices icon, do not use.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) { return this; }
        public Builder setMediaAspectRatio(int ratio) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
