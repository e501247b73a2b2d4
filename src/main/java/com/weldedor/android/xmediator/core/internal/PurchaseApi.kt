/*
 * Retrofit endpoint that posts a purchase request as the request body and returns the raw
 * response.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PurchaseApi {
    @POST("xmediator/purchase")
    suspend fun purchase(@Body purchaseRequest: PurchaseRequestDto): Response<PurchaseResponse>
}
