/*
 * Retrofit interface that POSTs an error report body to xmediator/error and returns the raw
 * Response, so the status stays visible.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportApi {
    @POST("xmediator/error")
    suspend fun postError(
        @Body errorReport: EventPayload2,
    ): Response<BatchResponseDto>
}
