package com.weldedor.android.xmediator.core.api

/** Public facade for Interstitial ads by placement id; its calls come with the fullscreen engine (issue 6). */
class InterstitialAds internal constructor()
