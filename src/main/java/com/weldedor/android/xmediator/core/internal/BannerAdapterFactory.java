package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;

public interface BannerAdapterFactory {
    /**
     * Builds the waterfall executor for one banner of the given size and format.
     */
    WaterfallExecutor createBannerAdapter(String str, String str2, EventDispatcher eventDispatcher, Banner.Size size, AdFormat2 adFormat2);
}
