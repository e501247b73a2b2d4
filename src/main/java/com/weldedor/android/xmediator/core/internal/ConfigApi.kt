/*
 * Retrofit API that fetches configuration from a full URL given per call, always sending API
 * version header 3.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

internal interface ConfigApi {
    @Headers("X-Api-Version: 3")
    @GET
    suspend fun fetchConfig(@Url url: String): Response<ResponseHeaderDto>
}
