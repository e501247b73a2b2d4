/*
 * Retrofit declaration that posts a logs request body to xmediator/logs and returns the raw
 * response.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.weldedor.android.xmediator.core.internal.LogsRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LogsApi {
    @POST("xmediator/logs")
    suspend fun send(@Body body: LogsRequestBody): Response<Unit>
}
