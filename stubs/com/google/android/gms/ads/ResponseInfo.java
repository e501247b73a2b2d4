// Stand-in for the Google Mobile Ads SDK (see MobileAds): a load's response, one AdMob adapter
// response per load; an ad string's load keeps it in its extras ("ad_string"), and an ad unit with a
// mediation group eCPM (MobileAds.groupEcpms) that price ("mediation_group_ecpm").
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo loaded;
    private final Bundle responseExtras = new Bundle();

    ResponseInfo(String adUnitId, AdRequest request) {
        // Always one AdMob Network adapter response with zero latency and no error, whereas the
        // Google SDK lists each adapter its mediation tried.
        loaded = new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network", 0L, null);
        if (request != null && request.getAdString() != null) responseExtras.putString("ad_string", request.getAdString());
        Double groupEcpm = MobileAds.groupEcpms.get(adUnitId);
        if (groupEcpm != null) responseExtras.putString("mediation_group_ecpm", groupEcpm.toString());
    }

    public String getResponseId() { return responseId; }
    public String getMediationAdapterClassName() { return loaded.getAdapterClassName(); }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loaded; }
    public List<AdapterResponseInfo> getAdapterResponses() { return Collections.singletonList(loaded); }
    public Bundle getResponseExtras() { return responseExtras; }

    @Override
    public String toString() {
        return "{\n  \"Response ID\": \"" + responseId + "\",\n  \"Mediation Adapter Class Name\": \"" + loaded.getAdapterClassName() + "\"\n}";
    }
}
