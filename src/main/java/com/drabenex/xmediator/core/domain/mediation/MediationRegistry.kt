package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.weldedor.android.xmediator.core.internal.Tag
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The networks that take settings or events after init, registered as they initialize. */
class MediationRegistry : MediationManager, Tag {
    private val networks = CopyOnWriteArrayList<ConfigurableMediationNetwork>()

    /** Adapter class names of the networks initialized so far. */
    private val initialized = ConcurrentHashMap.newKeySet<String>()

    override fun markInitialized(name: String) {
        initialized.add(name)
    }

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
