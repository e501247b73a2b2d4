/*
 * Adapts Retrofit's callback for a bid URL fetch into an Either. The caller's onResult receives
 * either the body text or an HttpError once per call.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Where ad strings are fetched: the bid URL service. */
internal class AdStringRepository(@JvmField val service: BidUrlService)

/** Hands a bid URL's answer on as the ad string, or an HTTP error. */
internal class AdStringCallback(
    private val repository: AdStringRepository,
    private val onResult: (Either<HttpError, String>) -> Unit,
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The body is read before the status is checked. A successful response with no body is
        // treated like a non-2xx code and becomes Unexpected with the code and URL, e.g. "HTTP 404
        // from …".
        val body = response.body()?.string()
        onResult(
            if (response.isSuccessful && body != null) body.success()
            else HttpError.Unexpected("HTTP ${response.code()} from ${call.request().url}").error()
        )
    }

    /**
     * On a transport failure the message is the throwable's message, or its toString when the
     * message is null.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(HttpError.Unexpected(t.message ?: t.toString()).error())
    }
}
