/*
 * Inherits the initialization calls from InitializableNetwork and adds one suspending factory per
 * ad format. Each factory returns either the adapter or an AdapterLoadError, so failures come back
 * as values instead of exceptions. The activity arrives wrapped in a WeakReference, so an adapter
 * must allow for it having been cleared by the time it reads it.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/** A network's entry class: initializes its SDK and creates an adapter per ad format. */
interface MediationNetwork : InitializableNetwork {
    /**
     * All the factories share this shape: an untyped params map whose values need casting, the
     * application, and the weakly held activity.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter>

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter>

    /**
     * Only the banner factory also receives the requested size, which is one of the BannerSize
     * cases.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter>

    /** Networks without native ads keep this default. */
    suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> = AdapterLoadError.UnsupportedType.error()

    /** Networks without app-open ads keep this default. */
    suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> = AdapterLoadError.UnsupportedType.error()
}
