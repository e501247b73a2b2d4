// Stand-in for what the AppLovin SDK answers at init: a fixed country, test mode when test
// devices were given.
package com.applovin.sdk;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    private final List<String> testDeviceAdvertisingIds;

    AppLovinSdkConfiguration(List<String> testDeviceAdvertisingIds) {
        this.testDeviceAdvertisingIds = testDeviceAdvertisingIds;
    }

    public String getCountryCode() { return "us"; }
    public ConsentFlowUserGeography getConsentFlowUserGeography() { return ConsentFlowUserGeography.OTHER; }
    public Set<String> getEnabledAmazonAdUnitIds() { return Collections.emptySet(); }
    /**
     * True for any non-empty test device list, whereas the real SDK turns test mode on only when
     * this device's id is among them.
     */
    public boolean isTestModeEnabled() { return !testDeviceAdvertisingIds.isEmpty(); }
}
