/*
 * Collects targets in two ways: register adds a configurable network once, and markInitialized
 * records a class name that networkOf later resolves to an instance. Each user-id change or app
 * event then goes to the union of both, with duplicates removed. A name that networkOf maps to
 * null is dropped. A resolved object that implements neither interface is skipped by the type
 * filters.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.weldedor.android.xmediator.core.internal.Tag
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The networks that take settings or events after init: plugins registered as they initialize, and
 * the adapters' networks marked initialized, found by adapter class name through [networkOf].
 */
class MediationRegistry(private val networkOf: (String) -> Any? = { null }) : MediationManager, Tag {
    // Copy-on-write, so reading the list for targets() still works while register adds to it on
    // another thread.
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
        // The id is wrapped in Updated even when it is null, so networks see a cleared id rather
        // than Unchanged.
        val configuration = MediationAdapterConfiguration(userId = MediationAdapterProperty.Updated(userId))
        targets().filterIsInstance<ConfigurableMediationNetwork>().forEach { it.update(configuration) }
    }

    override fun onAppEvent(event: AppEvent) {
        targets().filterIsInstance<MediationAdapterEventTracker>().forEach { it.trackEvent(event) }
    }

    /** Each network once, also when it is a plugin too. */
    private fun targets() = (networks + initialized.mapNotNull(networkOf)).distinct()
}
