// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {
    public final int width;
    public final int height;

    public PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
