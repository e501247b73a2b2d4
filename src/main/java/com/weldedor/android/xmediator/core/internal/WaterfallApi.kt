/*
 * Declares the Retrofit endpoints for the first waterfall request and for the next one. Each is a
 * POST at API version 3 that sends the placement id and ad type as headers and returns the
 * Response wrapper, so callers can read the status without an exception on non-2xx replies.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall")
    suspend fun fetchWaterfall(
        @Body waterfallRequestDTO: RequestParams,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<WaterfallResponseDto>

    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall/next")
    suspend fun fetchNextWaterfall(
        @Body waterfallResultRequestDTO: WaterfallResultRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<WaterfallResponseDto>
}
