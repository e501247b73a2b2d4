package com.weldedor.android.xmediator.core.api

/** Public facade for Rewarded ads by placement id; its calls come with the fullscreen engine (issue 6). */
class RewardedAds internal constructor()
