package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.weldedor.android.xmediator.core.api.InterstitialAds
import java.util.concurrent.Executor

/** Relays interstitial callbacks to the Unity listener as DTOs, as the app-open relay does. */
internal class InterstitialAdsBackgroundListener(
    interstitialListener: UnityFullScreenListener,
    backgroundThreadExecutor: Executor
) : AppOpenAdsBackgroundListener(interstitialListener, backgroundThreadExecutor), InterstitialAds.Listener
