package com.drabenex.xmediator.mediation.levelplay.pool

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/** The adapter a pooled ad forwards its ad, impression and ad-quality callbacks to. */
internal interface LevelPlayAdOwner : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener
