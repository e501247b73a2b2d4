/*
 * Holds what serving one ad unit needs: its id, application, ad type, optional banner size,
 * dispatcher, adapter registry and tag, plus an activity provider.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

/**
 * Bundles everything needed to serve one ad unit; bannerSize may be null.
 */
internal class AdUnitContext(
    val adUnitId: String,
    val application: Application,
    val adType: AdType,
    val bannerSize: BannerSize?,
    val config: DispatcherProvider,
    val settings: AdapterRegistry,
    val listener: Tag
) {
    /**
     * Read from ServiceLocator once, when the context is constructed, and kept for its lifetime.
     */
    val activityProvider: ActivityProvider = ServiceLocator.activityProvider
}
