package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.banner.BannerSize;

public interface BannerAdapterFactory {
    /**
     * Builds the waterfall executor for one load of a placement, of the given format (and banner
     * size).
     */
    WaterfallExecutor createBannerAdapter(String str, String str2, BannerSize size, AdFormat2 adFormat2);
}
