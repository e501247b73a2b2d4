// Stand-in for the Google Mobile Ads SDK (see MobileAds).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
