// Stand-in for the AppLovin SDK's event service: records each event in AppLovinSdk.trackedEvents.
package com.applovin.sdk;

import java.util.Map;

public final class AppLovinEventService {
    public void trackEvent(String name) { AppLovinSdk.trackedEvents.add(name); }
    public void trackEvent(String name, Map<String, String> parameters) { AppLovinSdk.trackedEvents.add(name + " " + parameters); }
}
