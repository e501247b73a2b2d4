/*
 * Fetches ad markup as an asynchronous OkHttp GET. getAdString builds the request, enqueues it,
 * and keeps the call so that cancel can stop it. The callback gets the body text, or a failure for
 * a malformed URL, a network error or a non-2xx status.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fetches the ad markup with an OkHttp GET on OkHttp's threads; the callback runs on one of them. The
 * default client is a plain one, without the mediation interceptors that would move the GET to the
 * mediation host.
 */
class AdStringServiceDefault(
    private val client: OkHttpClient = OkHttpClient()
) : AdStringService {
    /**
     * Holds only the latest call, so after a second getAdString, cancel reaches only the newer
     * fetch.
     */
    @Volatile
    private var call: Call? = null

    override fun getAdString(url: String, callback: (Result<String>) -> Unit) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            callback(Result.failure(e))
            return
        }
        call = client.newCall(request).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A cancelled call reports nothing, which keeps the interface's promise that a
                    // stopped fetch calls back no one.
                    if (!call.isCanceled()) callback(Result.failure(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = runCatching {
                        response.use {
                            // Example: a 404 becomes a failure reading "HTTP 404 for ad markup". A
                            // missing body becomes an empty string, and use closes the response in
                            // every case.
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for ad markup")
                            it.body?.string().orEmpty()
                        }
                    }
                    if (!call.isCanceled()) callback(result)
                }
            })
        }
    }

    override fun cancel() {
        call?.cancel()
    }
}
