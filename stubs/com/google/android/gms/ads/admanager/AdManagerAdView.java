// Stand-in for the Google Mobile Ads SDK's Ad Manager banner view (see
// com.google.android.gms.ads.BaseAdView).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    private AdSize[] adSizes = new AdSize[0];

    public AdManagerAdView(Context context) { super(context); }

    public AdSize[] getAdSizes() { return adSizes; }
    public void setAdSizes(AdSize... sizes) { adSizes = sizes; }
}
