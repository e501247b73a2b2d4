/*
 * Runs the blocking fetch on Dispatchers.IO with a new fetcher for each call, and turns a null id
 * into the fallback text.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The advertising id for the debugging suite's user info: [AdvertisingIdFetcher]'s, or "N/D". */
internal class AdvertisingIdRetriever {
    suspend fun retrieve(context: Context): String = withContext(Dispatchers.IO) {
        AdvertisingIdFetcher(context.applicationContext as Application, AdvertisingIdLogger()).getAdvertisingId()
    } ?: "N/D"
}
