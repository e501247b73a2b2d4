package com.weldedor.android.xmediator.core.internal

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the Google advertising id through Play services' AdvertisingIdClient, when the app has it. */
internal class AdvertisingIdRetriever {
    /** The id, or "N/D" when Play services' ads-identifier is missing or the lookup fails. */
    suspend fun retrieve(context: Context): String = withContext(Dispatchers.IO) {
        runCatching {
            val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context::class.java)
                .invoke(null, context)
            info?.javaClass?.getMethod("getId")?.invoke(info) as? String
        }.getOrNull() ?: "N/D"
    }
}
