/*
 * Reads the Google Play services advertising id, mapping a null id to an empty string; the call
 * blocks.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdvertisingIdFetcher(private val context: Context) {
    fun fetch(): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
}
