/*
 * Retrofit interface for uploading log batches: @Url makes each call post to the full endpoint
 * passed in, in place of the base URL, and the token goes in the Authorization header.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface PapertrailApi {
    /** Posts newline-separated log lines to the configured endpoint. */
    @POST
    suspend fun postLogs(
        @Url endpoint: String,
        @Header("Authorization") token: String,
        @Body body: RequestBody,
    ): Response<Unit>
}
