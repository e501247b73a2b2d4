// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
// Init succeeds at once for a non-blank app id and key; consent values are kept as given.
package com.mbridge.msdk.out;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    static volatile String appId;
    public volatile Integer consentStatus;
    public volatile Boolean doNotTrack;
    public volatile Boolean coppa;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        String id = configuration.get("appId");
        String key = configuration.get("appKey");
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            listener.onInitFail("app id and app key are required");
            return;
        }
        appId = id;
        listener.onInitSuccess();
    }

    public void setConsentStatus(Context context, int status) { consentStatus = status; }

    public void setDoNotTrackStatus(boolean status) { doNotTrack = status; }

    public void setCoppaStatus(Context context, boolean status) { coppa = status; }

    /** Forgets init, consent and the handlers' steering sets. */
    public void reset() {
        appId = null;
        consentStatus = null;
        doNotTrack = null;
        coppa = null;
        HandlerStandIn.failingUnits.clear();
        HandlerStandIn.clickedUnits.clear();
    }
}
