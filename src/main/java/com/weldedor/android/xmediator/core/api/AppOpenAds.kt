package com.weldedor.android.xmediator.core.api

/** Public facade for AppOpen ads by placement id; its calls come with the fullscreen engine (issue 6). */
class AppOpenAds internal constructor()
