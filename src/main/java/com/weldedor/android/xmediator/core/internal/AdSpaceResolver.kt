/*
 * A check returns a CappingDecision that lists the blocking rules, and an empty list blocks
 * nothing.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Tells which capping rules block an ad type in an ad space; a null ad space checks the global rules. */
interface AdSpaceResolver {
    fun checkBlocking(type: AdType, adSpace: String?): CappingDecision
}

/** The resolver used while capping is off: nothing is ever blocked. */
object NoCappingResolver : AdSpaceResolver {
    /**
     * Makes a new decision with an empty rule list on each call, and ignores the type and the ad
     * space.
     */
    override fun checkBlocking(type: AdType, adSpace: String?): CappingDecision = CappingDecision(emptyList())
}
