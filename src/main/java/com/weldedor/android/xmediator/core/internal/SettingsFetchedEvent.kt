/*
 * The flag is fixed when the interceptor is made, so an instance always sends the same value;
 * reporting a later fetch needs a new instance.
 */
package com.weldedor.android.xmediator.core.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the backend how the last settings fetch ended: every request carries the header
 * x3m-settings, "ok" when the settings were fetched and applied, else "error".
 */
internal class SettingsFetchedEvent(private val settingsFetched: Boolean) : Interceptor {
    /**
     * header() replaces any x3m-settings value already on the request rather than adding a second
     * one.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("x3m-settings", if (settingsFetched) "ok" else "error").build()
    )
}
