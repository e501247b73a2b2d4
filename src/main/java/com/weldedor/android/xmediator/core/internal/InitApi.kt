/*
 * Retrofit interface that posts the initialization request to xmediator/init and suspends until
 * the configuration response is parsed.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitApi {

  /**
   * Every call carries the companion's version constant, 3, in this header.
   */
  @Headers("X-Api-Version: $API_VERSION_CODE")
  @POST("xmediator/init")
  suspend fun getConfiguration(@Body initializationRequestDTO: InitializationRequestDTO): InitResponseDTO

  companion object {
    private const val API_VERSION_CODE = 3
  }
}
