// Stand-in for a MAX native ad image.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class MaxNativeAdImage {
    public Drawable getDrawable() { return null; }
    public Uri getUri() { return null; }
}
