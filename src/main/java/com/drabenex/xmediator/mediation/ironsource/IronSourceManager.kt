/*
 * Keeps at most one live listener per instance id, held through weak references so a collected
 * listener frees its slot; register and unregister are synchronized, while getInstance reads the
 * map without the lock.
 */
package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference

abstract class IronSourceManager<T> {

    private val instancesMap = HashMap<String, WeakReference<T>>()

    @Synchronized
    fun registerAdapter(instanceId: String, listener: T): Boolean =
        if (hasListener(instanceId)) {
            false
        } else {
            putListener(instanceId, listener)
            true
        }

    @Synchronized
    fun unregisterAdapter(instanceId: String, listener: T) {
        // Compares with ==, so an adapter that failed to register cannot remove another adapter's
        // entry for the same id.
        if (isListenerRegistered(instanceId, listener)) {
            instancesMap.remove(instanceId)
        }
    }

    fun getInstance(instanceId: String): T? {
        return instancesMap[instanceId]?.get()
    }

    private fun hasListener(instanceId: String): Boolean =
        instancesMap[instanceId]?.get() != null

    private fun putListener(instanceId: String, listener: T) {
        instancesMap[instanceId] = WeakReference(listener)
    }

    private fun isListenerRegistered(instanceId: String, listener: T): Boolean =
        instancesMap[instanceId]?.get() == listener
}
