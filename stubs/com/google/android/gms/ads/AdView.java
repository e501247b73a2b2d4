// Stand-in for the Google Mobile Ads SDK's AdMob banner view (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    private AdSize adSize;

    public AdView(Context context) { super(context); }

    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize size) { adSize = size; }
}
