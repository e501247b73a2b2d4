package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent
import java.util.concurrent.CopyOnWriteArrayList

/** The networks that take settings or events after init, registered as they initialize. */
class MediationRegistry : MediationManager {
    private val networks = CopyOnWriteArrayList<ConfigurableMediationNetwork>()

    fun register(network: ConfigurableMediationNetwork) {
        if (network !in networks) networks.add(network)
    }

    override fun onUserIdChanged(userId: String?) {
        val configuration = MediationAdapterConfiguration(userId = MediationAdapterProperty.Updated(userId))
        networks.forEach { it.update(configuration) }
    }

    override fun onAppEvent(event: AppEvent) {
        networks.filterIsInstance<MediationAdapterEventTracker>().forEach { it.trackEvent(event) }
    }
}
