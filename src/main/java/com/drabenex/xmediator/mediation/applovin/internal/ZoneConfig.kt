package com.drabenex.xmediator.mediation.applovin.internal

/** The AppLovin zone an adapter of the zones network serves. */
internal data class ZoneConfig(@JvmField val zoneId: String)
