/*
 * Holds custom properties as six typed maps, one per value type. The static put helpers fill these
 * maps, and toCustomProperties rebuilds a core CustomProperties from them. from runs the reverse
 * direction, sorting each core value into the map for its runtime type.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.jvm.JvmStatic

/**
 * The maps are mutable so the put helpers can fill them after construction.
 */
class CustomPropertiesDto(
    val intProperties: MutableMap<String, Int>,
    val floatProperties: MutableMap<String, Float>,
    val doubleProperties: MutableMap<String, Double>,
    val stringProperties: MutableMap<String, String>,
    val boolProperties: MutableMap<String, Boolean>,
    val stringSetProperties: MutableMap<String, Array<String>>,
) {
    companion object {
        fun from(customProperties: CustomProperties): CustomPropertiesDto {
            val intProperties = mutableMapOf<String, Int>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()

            // Values are sorted by runtime type. Any Set is cast to a set of strings. A value of
            // another type, such as a Long, only logs a warning and is left out of the result.
            customProperties.all.forEach { (key, value) ->
                when (value) {
                    is Int -> intProperties[key] = value
                    is Float -> floatProperties[key] = value
                    is Double -> doubleProperties[key] = value
                    is String -> stringProperties[key] = value
                    is Boolean -> boolProperties[key] = value
                    is Set<*> -> stringSetProperties[key] = (value as Set<String>).toTypedArray()
                    else -> XMediatorLogger.warning(Category("UNITY-PROXY")) {
                        "CustomPropertiesDto.from: Unknown type for value: $value"
                    }
                }
            }

            return CustomPropertiesDto(
                intProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties,
            )
        }

        /**
         * Each helper writes straight into the given map, so reusing a key overwrites its earlier
         * value.
         */
        @JvmStatic
        fun putInt(map: MutableMap<String, Int>, key: String, value: Int) {
            map[key] = value
        }

        @JvmStatic
        fun putFloat(map: MutableMap<String, Float>, key: String, value: Float) {
            map[key] = value
        }

        @JvmStatic
        fun putDouble(map: MutableMap<String, Double>, key: String, value: Double) {
            map[key] = value
        }

        @JvmStatic
        fun putString(map: MutableMap<String, String>, key: String, value: String) {
            map[key] = value
        }

        @JvmStatic
        fun putBoolean(map: MutableMap<String, Boolean>, key: String, value: Boolean) {
            map[key] = value
        }

        @JvmStatic
        fun putStringSet(map: MutableMap<String, Array<String>>, key: String, value: Array<String>) {
            map[key] = value
        }
    }

    /**
     * Entries are added by type in a fixed order: int, float, double, string, boolean, then string
     * set.
     */
    fun toCustomProperties(): CustomProperties = buildCustomProperties {
        intProperties.forEach { (key, value) -> addInt(key, value) }

        floatProperties.forEach { (key, value) -> addFloat(key, value) }

        doubleProperties.forEach { (key, value) -> addDouble(key, value) }

        stringProperties.forEach { (key, value) -> addString(key, value) }

        boolProperties.forEach { (key, value) -> addBoolean(key, value) }

        // Arrays become sets, so duplicates collapse; for example ["a","a","b"] becomes {"a","b"}.
        stringSetProperties.forEach { (key, value) -> addStringSet(key, value.toSet()) }
    }
}
