/*
 * The Play services call blocks, so callers must run it off the main thread, as
 * AdvertisingIdRetriever does on Dispatchers.IO.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** Reads the device's advertising id (blocking); null when it can't be read or tracking is limited. */
internal class AdvertisingIdFetcher(
    private val application: Application,
    @Suppress("unused") private val logger: AdvertisingIdLogger,
) {
    fun getAdvertisingId(): String? = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
        // With limited ad tracking the result is null even when an id is present.
        if (info.isLimitAdTrackingEnabled) null else info.id
    } catch (e: Exception) {
        AdvertisingIdLogger.logDebug { "advertising id unavailable: ${e.message}" }
        null
    }
}
