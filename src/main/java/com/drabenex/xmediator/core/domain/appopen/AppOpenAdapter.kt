package com.drabenex.xmediator.core.domain.appopen

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/** An app-open ad adapter: loaded and shown like an interstitial. */
abstract class AppOpenAdapter : InterstitialAdapter()
