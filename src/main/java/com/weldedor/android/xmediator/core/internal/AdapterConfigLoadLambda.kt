/*
 * Wraps one network init as a suspend call object; the start time comes from the repository's own
 * clock when the object is invoked, not when it is built.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.NetworkInitResult

/** Initializes one partner's network through [ConfigRepository.preInitNetwork], timed from now. */
internal class AdapterConfigLoadLambda(
    private val adapterInitializer: ConfigRepository,
    private val partner: Partner,
) {
    suspend operator fun invoke(): NetworkInitResult =
        adapterInitializer.preInitNetwork(partner, adapterInitializer.clock.now())
}
