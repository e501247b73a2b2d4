// Stand-in for the Google Mobile Ads SDK (see MobileAds).
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final String adSourceName;
    private final long latencyMillis;
    private final AdError adError;
    /**
     * Always an empty bundle here, whereas the Google SDK fills it with the credentials the
     * adapter was given.
     */
    private final Bundle credentials = new Bundle();

    AdapterResponseInfo(String adapterClassName, String adSourceName, long latencyMillis, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.latencyMillis = latencyMillis;
        this.adError = adError;
    }

    public String getAdapterClassName() { return adapterClassName; }
    public String getAdSourceName() { return adSourceName; }
    public long getLatencyMillis() { return latencyMillis; }
    public AdError getAdError() { return adError; }
    public Bundle getCredentials() { return credentials; }
}
