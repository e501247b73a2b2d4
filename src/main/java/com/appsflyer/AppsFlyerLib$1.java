/*
 * Merges incoming attribution data into a shared map, saves the merged map as JSON under
 * "deeplinkAttribution" while the weakly held context is still reachable, then passes it to
 * AppsFlyerLib.access$7600. On failure, the current map is saved and the error goes to
 * AppsFlyerLib.ॱˊ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final
class AppsFlyerLib$1 implements t.c_2 {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    /**
     * Held weakly, so once the Context is cleared, saving is skipped.
     */
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map attributionData, WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }

    // Persists the attribution data as JSON while the context is still alive.
    private void storeDeepLinkAttribution(Map<String, String> map) {
        if (this.contextRef.get() != null) {
            String jsonObject = new JSONObject(map).toString();
            AppsFlyerLib.access$7500((Context) this.contextRef.get(), "deeplinkAttribution", jsonObject);
        }
    }

    @Override
    public final void ˊ(Map<String, String> data) {
        // Incoming values overwrite entries with the same key, and the shared map is changed in
        // place.
        Iterator<String> iterator = data.keySet().iterator();
        while(iterator.hasNext()){
            String current = iterator.next();
            this.attributionData.put(current, data.get(current));
        }
        this.storeDeepLinkAttribution(this.attributionData);
        AppsFlyerLib.access$7600(this.attributionData);
    }

    @Override
    public final void ˏ(String error) {
        // With no listener set, nothing is saved either.
        if (AppsFlyerLib.ॱˊ != null) {
            this.storeDeepLinkAttribution(this.attributionData);
            AppsFlyerLib.ॱˊ.onAttributionFailure(error);
        }
    }
}
