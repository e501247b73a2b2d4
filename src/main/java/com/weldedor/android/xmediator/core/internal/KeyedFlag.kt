/*
 * Pairs a string key with a shared AtomicBoolean and volatile value and ready fields.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.atomic.AtomicBoolean

internal class KeyedFlag(val key: String, val flag: AtomicBoolean, private val count: Int) {
    private val lock = Any()

    @Volatile
    var value: Any? = null

    @Volatile
    var ready: Boolean = false

    /**
     * Equality and hashCode use only the key, so same-key instances collide in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyedFlag) return false

        return other.key == key
    }

    override fun hashCode(): Int = key.hashCode()
}
