/*
 * A Retrofit GET service that fetches a response body from a full URL supplied on each call.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

internal fun interface BidUrlService {
    @GET
    fun fetch(@Url url: String): Call<ResponseBody>
}
