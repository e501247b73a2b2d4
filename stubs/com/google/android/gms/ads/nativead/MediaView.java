// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): a native ad's media slot.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The SDK's MediaView takes media through setMediaContent; this one has no such method.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }
}
