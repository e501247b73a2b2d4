// Stand-in for the AppLovin SDK's zone ad class: a zone id, and the ad's full server response
// (originalFullResponse, which the creative classification reads) as a plain field.
package com.applovin.impl.sdk.ad;

import com.applovin.sdk.AppLovinAd;

import org.json.JSONObject;

public final class AppLovinAdImpl implements AppLovinAd {
    private final String zoneId;
    public JSONObject originalFullResponse = new JSONObject();

    public AppLovinAdImpl(String zoneId) { this.zoneId = zoneId; }

    @Override public String getZoneId() { return zoneId; }
    @Override public String getType() { return "REGULAR"; }
    public JSONObject getOriginalFullResponse() { return originalFullResponse; }
}
