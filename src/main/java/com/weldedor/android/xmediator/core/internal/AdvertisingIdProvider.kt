/*
 * Each suspend call gives a non-null String.
 */
package com.weldedor.android.xmediator.core.internal

/** Supplies the SDK's own install id ("x_ifa"), created once and then kept. */
internal interface AdvertisingIdProvider {
    suspend fun loadOrCreateId(): String
}
