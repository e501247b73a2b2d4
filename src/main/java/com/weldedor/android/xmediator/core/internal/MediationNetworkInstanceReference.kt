/*
 * Exposes a mediation network as a function that maps a name to the instance the network creates
 * for it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.MediationNetwork

internal class MediationNetworkInstanceReference(
    private val receiver: MediationNetwork
) : (String) -> Any? {
    override fun invoke(name: String): Any? = receiver.createMediationNetworkInstance(name)
}
