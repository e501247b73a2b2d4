/*
 * Known names resolve to the shared instances in all; any other name still gets a key of its own
 * instead of failing.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Locale

/** The mediation an instance runs through, from its `med_key` param; X3M when it has none. */
data class MediationKey(val name: String) {
    val key: String get() = name

    companion object {
        val X3M = MediationKey("x3m")
        val all = listOf(X3M, MediationKey("max"), MediationKey("levelplay"), MediationKey("fairbid"), MediationKey("admob"))

        /** A `med_key` value, compared lowercase; a missing or blank one means [X3M]. */
        fun parse(value: Any?): MediationKey {
            // "MAX" lowercases to "max" and returns the listed key, while " max " is not trimmed
            // and so becomes a new key " max ".
            val name = value?.toString()?.takeIf { it.isNotBlank() }?.lowercase(Locale.ENGLISH) ?: return X3M
            return all.firstOrNull { it.name == name } ?: MediationKey(name)
        }
    }
}
