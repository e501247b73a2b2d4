package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/** Builds the public facades that XMediatorAds hands out, from ServiceLocator members. */
internal object DIComponent {
    /** Needs no init: the holder is usable before startWith. */
    fun provideUserPropertiesService(): UserPropertiesService = UserPropertiesService(ServiceLocator.userPropertiesService)

    fun provideEventTracker(): EventTracker = EventTracker(ServiceLocator.eventTrackers)

    fun provideCMPProviderService(): CMPProviderService = CMPProviderService(ServiceLocator.cmpEventDispatcher)

    fun provideBannerAds(): BannerAds =
        throw UnsupportedOperationException("Banner ads are not joined yet: the core Banner engine is missing")

    fun provideNativeAds(): NativeAds =
        throw UnsupportedOperationException("Native ads are not joined yet: the core Native engine is missing")

    fun provideInterstitialAds(): InterstitialAds =
        throw UnsupportedOperationException("Interstitial ads are not joined yet: the fullscreen engine is missing")

    fun provideRewardedAds(): RewardedAds =
        throw UnsupportedOperationException("Rewarded ads are not joined yet: the fullscreen engine is missing")

    fun provideAppOpenAds(): AppOpenAds =
        throw UnsupportedOperationException("App-open ads are not joined yet: the fullscreen engine is missing")
}
