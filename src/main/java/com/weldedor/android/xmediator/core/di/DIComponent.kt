/*
 * Each provide call builds a new facade around ServiceLocator members or a fresh event notifier.
 * For the ad facades, each call creates one notifier and gives it to both the facade and its
 * wrapper factory. Events raised by the factory's wrappers therefore reach the listeners
 * registered through that same facade. Two calls give two unrelated facades with separate listener
 * sets.
 */
package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AppOpenFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory

/** Builds the public facades that XMediatorAds hands out, from ServiceLocator members. */
internal object DIComponent {
    /** Needs no init: the holder is usable before startWith. */
    fun provideUserPropertiesService(): UserPropertiesService = UserPropertiesService(ServiceLocator.userPropertiesService)

    fun provideEventTracker(): EventTracker = EventTracker(ServiceLocator.eventTrackers)

    fun provideCMPProviderService(): CMPProviderService = CMPProviderService(ServiceLocator.cmpEventDispatcher)

    fun provideBannerAds(): BannerAds =
        BannerEventNotifier().let { BannerAds(it, BannerWrapperFactory(it)) }

    /**
     * Unlike the banner and fullscreen factories built here, the native factory also receives the
     * connectivity state manager.
     */
    fun provideNativeAds(): NativeAds =
        NativeEventNotifier().let { NativeAds(it, NativeWrapperFactory(it, connectivityGate = ServiceLocator.connectivityStateManager)) }

    /**
     * The notifier's type argument ties it to the facade's listener type, so a rewarded notifier
     * cannot be handed to the interstitial facade.
     */
    fun provideInterstitialAds(): InterstitialAds =
        FullscreenEventNotifier<InterstitialAds.Listener>().let { InterstitialAds(it, InterstitialFullscreenWrapperFactory(it)) }

    fun provideRewardedAds(): RewardedAds =
        FullscreenEventNotifier<RewardedAds.Listener>().let { RewardedAds(it, RewardedFullscreenWrapperFactory(it)) }

    fun provideAppOpenAds(): AppOpenAds =
        FullscreenEventNotifier<AppOpenAds.Listener>().let { AppOpenAds(it, AppOpenFullscreenWrapperFactory(it)) }
}
