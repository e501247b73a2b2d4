package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.sdk.AppLovinAd
import java.util.LinkedList

/**
 * Ads received for one zone wait in queue; inUse is a mutable flag beside it.
 */
internal data class PreloadedAd(var inUse: Boolean = false, val queue: LinkedList<AppLovinAd>)
