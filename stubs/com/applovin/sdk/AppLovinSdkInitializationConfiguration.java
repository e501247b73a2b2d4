// Stand-in for the AppLovin SDK's init configuration and its builder.
package com.applovin.sdk;

import java.util.Collections;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    public final String sdkKey;
    public final String mediationProvider;
    public final String pluginVersion;
    public final List<String> testDeviceAdvertisingIds;
    public final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        pluginVersion = builder.pluginVersion;
        testDeviceAdvertisingIds = builder.testDeviceAdvertisingIds;
        adUnitIds = builder.adUnitIds;
    }

    /**
     * Takes only the key in this stub, unlike the SDK's builder, which also takes a Context.
     */
    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private String pluginVersion;
        private List<String> testDeviceAdvertisingIds = Collections.emptyList();
        private List<String> adUnitIds = Collections.emptyList();

        Builder(String sdkKey) { this.sdkKey = sdkKey; }

        public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }
        public Builder setPluginVersion(String version) { pluginVersion = version; return this; }
        public Builder setTestDeviceAdvertisingIds(List<String> ids) { testDeviceAdvertisingIds = ids; return this; }
        public Builder setAdUnitIds(List<String> ids) { adUnitIds = ids; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
