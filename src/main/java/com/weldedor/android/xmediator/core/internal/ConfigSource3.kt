/*
 * Suspending lookup typed by the Class argument, where null stands for no value.
 */
package com.weldedor.android.xmediator.core.internal

/** Source of the remote configuration stored from the settings, read one key at a time as a given type. */
internal interface ConfigSource3 {
    suspend fun <T> getConfig(key: String, type: Class<T>): T?
}
