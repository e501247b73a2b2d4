/*
 * Maps each request id to the owner that registered it, so callers can tell whether an id is taken
 * and by whom.
 */
package com.drabenex.xmediator.mediation.unity.utils

import java.util.concurrent.ConcurrentHashMap

/** A registry of the request ids in use, each held by the instance that registered it. */
internal class IdsInUse<T : Any> {
    private val owners = ConcurrentHashMap<String, T>()

    fun add(id: String, owner: T) {
        owners[id] = owner
    }

    fun remove(id: String) {
        owners.remove(id)
    }

    fun isInUse(id: String): Boolean = owners.containsKey(id)

    /**
     * Compares by reference, so an equal but distinct owner gives false.
     */
    fun isSameInstance(id: String, owner: T): Boolean = owners[id] === owner
}
