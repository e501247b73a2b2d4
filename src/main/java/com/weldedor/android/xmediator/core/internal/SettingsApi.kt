/*
 * Retrofit interface that POSTs the SDK init payload to xmediator/settings with header
 * X-Api-Version 4 and parses the settings response.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {
    @Headers("X-Api-Version: 4")
    @POST("xmediator/settings")
    suspend fun postSettings(
        @Body settingsRequest: SdkInitPayload,
    ): SettingsResponseDto
}
