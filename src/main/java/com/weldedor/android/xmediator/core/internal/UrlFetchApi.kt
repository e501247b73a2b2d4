/*
 * Retrofit API that fetches a CDN configuration from a full URL given on each call.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface UrlFetchApi {
    @GET
    suspend fun fetchUrl(@Url url: String): Response<CdnConfigurationDTO>
}
