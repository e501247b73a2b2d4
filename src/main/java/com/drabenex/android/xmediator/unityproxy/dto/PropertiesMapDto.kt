/*
 * Splits an untyped extras map into one map per value type, so the Unity side receives typed
 * properties. from walks each entry once and routes it by runtime type into the Int, Long, Float,
 * Double, String, Boolean or string-array map. Sets and Lists both land in stringSetProperties,
 * with non-String elements dropped. Entries of any other type, including null values, are left out
 * and logged as warnings.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

data class PropertiesMapDto(
    val intProperties: Map<String, Int>,
    val longProperties: Map<String, Long>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>,
) {

    companion object {

        /**
         * Each key lands in at most one map, because the when stops at its first matching branch;
         * a Short or Byte value is not an Int, so it falls to the else branch.
         */
        internal fun from(extras: Map<String, Any?>): PropertiesMapDto {
            val intProperties = mutableMapOf<String, Int>()
            val longProperties = mutableMapOf<String, Long>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()

            extras.entries.forEach {
                val value = it.value
                when {
                    value is Int -> intProperties[it.key] = value
                    value is Long -> longProperties[it.key] = value
                    value is Float -> floatProperties[it.key] = value
                    value is Double -> doubleProperties[it.key] = value
                    value is String -> stringProperties[it.key] = value
                    value is Boolean -> boolProperties[it.key] = value
                    value is Set<*> -> {
                        // Example: setOf("a", 1, "b") gives ["a", "b"]. A set with no Strings
                        // still stores an empty array under its key, and only in that case is a
                        // warning logged.
                        val array = value.filterIsInstance<String>().toTypedArray()
                        stringSetProperties[it.key] = array
                        if (array.isEmpty()) {
                            XMediatorLogger.warning(
                                Category("UNITY-PROXY"),
                                { "PropertiesMapDto.from: Will return empty array for set key: ${it.key}, value: ${it.value}" }
                            )
                        }
                    }

                    // Lists take the same path as Sets, so duplicate Strings in a List stay in the
                    // array.
                    value is List<*> -> {
                        val array = value.filterIsInstance<String>().toTypedArray()
                        stringSetProperties[it.key] = array
                        if (array.isEmpty()) {
                            XMediatorLogger.warning(
                                Category("UNITY-PROXY"),
                                { "PropertiesMapDto.from: Will return empty array for list key: ${it.key}, value: ${it.value}" }
                            )
                        }
                    }

                    else -> {
                        XMediatorLogger.warning(
                            Category("UNITY-PROXY"),
                            { "PropertiesMapDto.from: Unknown type for value: ${it.value}" }
                        )
                    }
                }
            }

            return PropertiesMapDto(
                intProperties,
                longProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }
    }
}
