package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.sdk.AppLovinAd
import java.util.LinkedList

/**
 * Ads received for one zone wait in queue; loading is a mutable flag beside it.
 */
internal data class ZoneState @JvmOverloads constructor(val queue: LinkedList<AppLovinAd>, @JvmField var loading: Boolean = false)
