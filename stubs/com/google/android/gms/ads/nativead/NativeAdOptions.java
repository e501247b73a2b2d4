// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): a native request's
// options (the AdChoices corner and media aspect ratio; the stand-in's ads have no media).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public final int adChoicesPlacement;
    public final int mediaAspectRatio;

    private NativeAdOptions(Builder builder) {
        adChoicesPlacement = builder.adChoicesPlacement;
        mediaAspectRatio = builder.mediaAspectRatio;
    }

    public static final class Builder {
        private int adChoicesPlacement = 1;
        private int mediaAspectRatio = 1;

        public Builder setAdChoicesPlacement(int placement) { adChoicesPlacement = placement; return this; }
        public Builder setMediaAspectRatio(int ratio) { mediaAspectRatio = ratio; return this; }
        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
