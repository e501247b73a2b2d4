// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's interface reports each adapter's status.
 */
public final class InitializationStatus {}
