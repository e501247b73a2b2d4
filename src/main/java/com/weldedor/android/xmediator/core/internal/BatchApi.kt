/*
 * Retrofit declaration of the events upload: send posts one batch as JSON and suspends for the
 * reply. It returns the raw Response, so callers check the status and the possibly null body
 * themselves.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's events endpoint: takes one batch of events. */
internal interface BatchApi {
    @POST("xmediator/events")
    suspend fun send(@Body request: BatchRequestDTO): Response<BatchResponseDto>
}

/** The events and error endpoints' answer: the user context the backend wants kept, if any. */
internal class BatchResponseDto(@SerializedName("context") val context: UserContextDto?)
