// Stand-in for the Google Mobile Ads SDK (see MobileAds): what every request builder sets.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    String requestAgent;
    String adString;
    final Map<String, Object> customTargeting = new HashMap<>();
    final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

    protected abstract T self();

    public T setRequestAgent(String agent) { requestAgent = agent; return self(); }
    public T setAdString(String value) { adString = value; return self(); }
    public T addCustomTargeting(String key, String value) { customTargeting.put(key, value); return self(); }
    public T addCustomTargeting(String key, List<String> values) { customTargeting.put(key, values); return self(); }
    public T addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { networkExtras.put(adapterClass, extras); return self(); }
}
