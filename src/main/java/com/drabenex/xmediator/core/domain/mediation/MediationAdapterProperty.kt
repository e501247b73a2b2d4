/*
 * Updated(null) means the value was set to null, unlike Unchanged; because Unchanged is typed
 * Nothing, it fits any T.
 */
package com.drabenex.xmediator.core.domain.mediation

/** A value an adapter or the engine reports only when it changed. */
sealed class MediationAdapterProperty<out T> {
    data class Updated<out T>(val value: T) : MediationAdapterProperty<T>()

    object Unchanged : MediationAdapterProperty<Nothing>() {
        override fun toString(): String = "Unchanged"
    }
}
