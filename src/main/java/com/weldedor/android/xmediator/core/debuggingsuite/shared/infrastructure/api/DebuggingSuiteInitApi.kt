package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api

import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.internal.InitializationRequestDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit API interface for Debugging Suite endpoints.
 *
 * @see DebuggingSuiteInitResponseDTO for response format
 */
internal interface DebuggingSuiteInitApi {
    /**
     * Fetches Debugging Suite initialization data using a POST request.
     *
     * @param initializationRequestDTO Contains SDK initialization configuration
     * @return DebuggingSuiteInitResponseDTO containing:
     *         - Application key (med_app_key)
     *         - Array of A/B tests (abs) with user groups and group configurations
     *         - Network information (networks) for ad providers
     *         - Mediator configurations with adapter information
     *         - Ad placement names
     */
    @Headers("X-Api-Version: 3")
    @POST("general-config/debugging-suite/init")
    suspend fun find(
        @Body initializationRequestDTO: InitializationRequestDTO,
    ): DebuggingSuiteInitResponseDTO
}
