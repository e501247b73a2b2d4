package com.weldedor.android.xmediator.core.internal

/**
 * Common base type for full screen ad kinds; it declares no members itself. Sealed, so a when over
 * the three kinds below needs no else.
 */
sealed class FullScreenType

/** The app open kind of full screen ad. */
object AppOpenConfig : FullScreenType()

/** The interstitial kind of full screen ad. */
object InterstitialConfig : FullScreenType()

/** The rewarded kind of full screen ad. */
object RewardedConfig : FullScreenType()
