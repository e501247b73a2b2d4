/*
 * Process-wide holder for the MAX adapter's init config, null until assigned.
 */
package com.drabenex.xmediator.mediation.applovin.internal

/** The MAX adapter's own init settings that the eCPM reads; none are set unless given. */
class MaxAdapterInitConfig(@JvmField val zeroRevenueAllowed: Boolean)

object AppLovinAdapterState {
    @JvmField
    var maxAdapterInitConfig: MaxAdapterInitConfig? = null
}
