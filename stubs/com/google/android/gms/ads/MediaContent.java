// Stand-in for the Google Mobile Ads SDK (see MobileAds): a native ad's media.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    float getAspectRatio();
    boolean hasVideoContent();
    Drawable getMainImage();
}
