package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks whether a host answers, with a HEAD request to its root on a client without the SDK's
 * interceptors: an answer below 500 is alive, a transport failure throws IOException.
 */
internal class HostPingService(private val client: OkHttpClient) {
    /**
     * execute blocks, so it runs on the IO dispatcher. host must be a full http or https URL, or
     * OkHttp's request builder throws.
     */
    suspend fun ping(host: String): Boolean = withContext(Dispatchers.IO) {
        // use closes the response. A 404 counts as alive, a 503 as down.
        client.newCall(Request.Builder().url(host).head().build()).execute().use { it.code < 500 }
    }
}
