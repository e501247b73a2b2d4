/*
 * Adds traceability headers to outgoing OkHttp requests unless the toggle turns them off. For each
 * request it splits the app identifier into org and app ids. It then blocks to refresh the
 * companion's xifa, user id and country strings, and sets those together with platform, origin,
 * session, init state and a fresh trace id before proceeding. With developer settings on, a custom
 * country code is first written into the existing country cookie.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import java.io.IOException
import java.net.CookieManager
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class TraceHeadersInterceptor(
    private val appIdentifier: String,
    sessionTracker: AdvertisingIdProvider,
    userProperties: UserPropertiesHolder,
    configProvider: ConsentFetcher,
    sessionManager: AppInfoSource,
    cookieManager: CookieManager,
) : Interceptor {

    private val sessionTracker = sessionTracker
    private val userProperties = userProperties
    private val configProvider = configProvider
    private val sessionManager = sessionManager
    private val cookieManager = cookieManager
    private val cmpProvider = ServiceLocator.cmpStatusLazy.value
    /**
     * These values are shared by all instances and overwritten on each intercepted request; they
     * stay empty until the first refresh.
     */
    companion object {
         var userId = ""
         var xifa = ""
         var countryIso = ""
    }
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!XMediatorToggles.isTraceabilityHeadersEnabled) {
            return chain.proceed(chain.request())
        }

        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            val setCountryCode = DeveloperSettingsHelper.customCountryCode
            if (setCountryCode != null) {
                // Only cookies already named xcountry and xregion are changed, and none is
                // created. The region is set to "1" beside the custom country.
                val cookies = cookieManager.cookieStore.cookies
                cookies.firstOrNull { it.name == "xcountry" }?.value = setCountryCode
                cookies.firstOrNull { it.name == "xregion" }?.value = "1"
            }
        }

        // For example, "acme-my-app-android" loses "-android" to give "acme-my-app", which splits
        // once into org "acme" and app "my-app". Without a dash, both ids equal the whole string.
        val appIdParts = appIdentifier.replace("-android", "").split("-", limit = 2)
        val orgId = appIdParts.first()
        val appId = appIdParts.last()

        // Blocks the OkHttp thread until the shared values are refreshed, so the headers below
        // carry values fetched for this request.
        runBlocking { prepareAsync() }

        return with(chain.request().newBuilder()) {
            header("x3m-app-id", appId)
            header("x3m-org-id", orgId)
            header("x3m-platform", "android")
            header("x3m-origin", "xmed-1.178.0")
            header("x3m-xifa", xifa)
            header("x3m-user-id", userId)
            header("x3m-country-iso", countryIso)
            header("x3m-session-id", sessionManager.currentSession.id)

            val configState = cmpProvider.state
            // Order matters: no init started or no result yet reads "pending"; a success wins over
            // an error (initializedFlag false); only error alone gives "error".
            val initializationValue = when {
                !configState.isReady.get() -> "pending"
                configState.successState == null && configState.initializedFlag == null -> "pending"
                configState.successState != null -> {
                    // With the fallback header toggle on, a CDN or CACHE fallback sends the
                    // strategy's source instead of "ok".
                    if (XMediatorToggles.isInitFallbackHeaderEnabled) when (val strategy = configState.successState!!.fallbackStrategy) {
                        FallbackStrategy.CDN,
                        FallbackStrategy.CACHE -> strategy.source
                        FallbackStrategy.NONE -> "ok"
                    } else "ok"
                }
                else -> "error"
            }
            header("x3m-init", initializationValue)
            // A new random UUID is generated per request, so each request gets its own trace id.
            header("x3m-trace-id", UUID.randomUUID().toString())
            
            chain.proceed(build())
        }
    }

    /** Refreshes the shared values: the install id, the host's user id and the device's country. */
    private suspend fun prepareAsync() {
        xifa = sessionTracker.loadOrCreateId()
        userId = userProperties.userProperties.get().userId.orEmpty()
        countryIso = configProvider.collectDeviceInfo().country
    }

}
