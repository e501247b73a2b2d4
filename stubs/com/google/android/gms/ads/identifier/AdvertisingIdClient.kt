// Stand-in for Google Play services' advertising-id client (a device service): the device's
// advertising id is a random UUID made once per process, with ad tracking not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

/**
 * Main-thread calls work here; the real client throws on them.
 */
object AdvertisingIdClient {
    private val deviceId: String = UUID.randomUUID().toString()

    /** The advertising id of this device; blocking in the real client. */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info(deviceId, false)

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)
}
