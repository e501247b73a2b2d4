// Stand-in for the Google Mobile Ads SDK (see MobileAds): what a request carries.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final String requestAgent;
    private final String adString;
    private final Map<String, Object> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Builder builder) {
        requestAgent = builder.requestAgent;
        adString = builder.adString;
        customTargeting = new HashMap<>(builder.customTargeting);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public String getRequestAgent() { return requestAgent; }
    public String getAdString() { return adString; }
    public Map<String, Object> getCustomTargeting() { return customTargeting; }
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return networkExtras.get(adapterClass); }

    public static class Builder {
        String requestAgent;
        String adString;
        final Map<String, Object> customTargeting = new HashMap<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder setRequestAgent(String agent) { requestAgent = agent; return this; }
        public Builder setAdString(String value) { adString = value; return this; }
        public Builder addCustomTargeting(String key, String value) { customTargeting.put(key, value); return this; }
        public Builder addCustomTargeting(String key, List<String> values) { customTargeting.put(key, values); return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { networkExtras.put(adapterClass, extras); return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
