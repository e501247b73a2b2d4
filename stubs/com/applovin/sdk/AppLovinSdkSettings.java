// Stand-in for the AppLovin SDK's settings (com.applovin.sdk.AppLovinSdkSettings): plain values.
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {
    public final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private boolean creativeDebuggerEnabled;
    private boolean verboseLogging;
    private boolean muted;
    private boolean failAdDisplayIfDontKeepActivities = true;
    private String userIdentifier;

    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public boolean isCreativeDebuggerEnabled() { return creativeDebuggerEnabled; }
    public void setCreativeDebuggerEnabled(boolean enabled) { creativeDebuggerEnabled = enabled; }
    /**
     * Stored but never read here, so logging does not change, unlike the real setting.
     */
    public void setVerboseLogging(boolean enabled) { verboseLogging = enabled; }
    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public void setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(boolean enabled) { failAdDisplayIfDontKeepActivities = enabled; }
    public String getUserIdentifier() { return userIdentifier; }
    public void setUserIdentifier(String userIdentifier) { this.userIdentifier = userIdentifier; }
}
