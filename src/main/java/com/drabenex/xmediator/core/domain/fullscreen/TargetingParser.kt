package com.drabenex.xmediator.core.domain.fullscreen

import com.weldedor.android.xmediator.core.internal.TargetingEntry

internal class TargetingParser {
    /**
     * Entries whose value is null or of an unsupported type are dropped, so an empty or fully
     * unsupported map yields "". Example: {"a" to 1, "b" to null} gives "a:1".
     */
    fun toKeywords(targeting: Map<String, Any?>): String =
        targeting.map { TargetingEntry(it.key, it.value) }.joinSupportedEntries()

    // Keeps only entries whose value has a supported type and joins them with ",".
    private fun List<TargetingEntry>.joinSupportedEntries(): String =
        filter { entry -> supportedTypes.any { it.isInstance(entry.value) } }
            .joinToString(",") { it.format() }

    // A list value is expanded into one entry per element under the same key.
    private fun TargetingEntry.format(): CharSequence =
        if (value is List<*>) {
            // Nested elements go through the same filter, so ["x", null, 2] under key "k" gives
            // "k:x,k:2".
            value.map { TargetingEntry(key, it) }.joinSupportedEntries()
        } else {
            "$key:$value"
        }

    private companion object {
        /**
         * Long is absent, so a Long value is silently dropped rather than formatted.
         */
        val supportedTypes =
            listOf(Boolean::class, Int::class, String::class, Float::class, Double::class, List::class)
    }
}
