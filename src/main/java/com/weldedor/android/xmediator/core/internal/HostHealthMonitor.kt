/*
 * baseUrl names the target host. The callbacks report a transport failure or a received response,
 * each with the request's URL.
 */
package com.weldedor.android.xmediator.core.internal

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Response

/** Gives HostSwitchingInterceptor the host to send requests to and hears how each request to it ended. */
internal interface HostHealthMonitor {
    val baseUrl: String
    fun onConnectionFailure(e: IOException, url: HttpUrl)
    fun onResponse(response: Response, url: HttpUrl)
}
