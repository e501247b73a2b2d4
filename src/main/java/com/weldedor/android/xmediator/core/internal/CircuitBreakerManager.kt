/*
 * Holds the active circuit-breaker configuration, loaded from the config source under the
 * "circuit_breaker" key. A value that is missing or fails its validity check falls back to the
 * default. parseConfig maps an arbitrary object onto the DTO through a Gson round trip and returns
 * null for null input or any parse exception.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson

internal class CircuitBreakerManager(
    private val configSource: ConfigSource3,
) : PlaceholderContract {
    /**
     * Volatile so that a config replaced by applyConfig on one thread is seen by readers on other
     * threads.
     */
    @Volatile
    var config = CircuitBreakerConfigurationDTO.DEFAULT

    private val gson = Gson()

    suspend fun fetchConfig() {
        val configCache = configSource.getConfig("circuit_breaker", CircuitBreakerConfigurationDTO::class.java)
        applyConfig(configCache)
    }

    fun applyConfig(configCache: CircuitBreakerConfigurationDTO?) {
        val resolvedConfig = configCache?.takeIf { it.isValid() } ?: CircuitBreakerConfigurationDTO.DEFAULT
        config = resolvedConfig
        XMediatorLogger.info(Category("CIRCUIT-BREAKER")) { "Global CB - Config resolved with errorCountThreshold: ${resolvedConfig.errorCountThreshold}, errorCodes: ${resolvedConfig.errorCodes}, openCircuitTime: ${resolvedConfig.openCircuitTime}" }
    }

    fun parseConfig(rawConfig: Any?): CircuitBreakerConfigurationDTO? {
        if (rawConfig == null) return null
        return try {
            // Serializing and then deserializing lets maps or other untyped structures be mapped
            // onto the DTO fields.
            gson.fromJson(gson.toJson(rawConfig), CircuitBreakerConfigurationDTO::class.java)
        } catch (e: Exception) {
            XMediatorLogger.error(Category("CIRCUIT-BREAKER")) { "Global CB - Could not parse the circuit_breaker config" }
            XMediatorLogger.debug(Category("CIRCUIT-BREAKER")) { "exception: ${e.message}" }
            null
        }
    }
}
