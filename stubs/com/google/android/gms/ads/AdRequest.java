// Stand-in for the Google Mobile Ads SDK (see MobileAds): what a request carries.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final String requestAgent;
    private final String adString;
    private final Map<String, Object> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(AbstractAdRequestBuilder<?> builder) {
        requestAgent = builder.requestAgent;
        adString = builder.adString;
        customTargeting = new HashMap<>(builder.customTargeting);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public String getRequestAgent() { return requestAgent; }
    public String getAdString() { return adString; }
    /**
     * Gives a map in this stub, where the SDK's AdRequest gives a Bundle.
     */
    public Map<String, Object> getCustomTargeting() { return customTargeting; }
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return networkExtras.get(adapterClass); }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        @Override
        protected Builder self() { return this; }

        public AdRequest build() { return new AdRequest(this); }
    }
}
