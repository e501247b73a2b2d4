// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
// The privacy values are kept as given (-1: not set).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    static volatile int childDirected = -1;
    static volatile int doNotSell = -1;
    static volatile int gdprConsent = -1;
    final String appId;

    private PAGConfig(String appId) { this.appId = appId; }

    public static void setChildDirected(int value) { childDirected = value; }

    public static int getChildDirected() { return childDirected; }

    public static void setDoNotSell(int value) { doNotSell = value; }

    public static void setGDPRConsent(int value) { gdprConsent = value; }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public PAGConfig build() { return new PAGConfig(appId); }
    }
}
