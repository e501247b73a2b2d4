/*
 * Resolves the base URL from hostProvider when one is installed and from DEFAULT_HOST otherwise,
 * then adds a trailing slash only when the URL lacks one.
 */
package com.drabenex.xmediator.core.utils

/**
 * Base URL of the mediation backend for the Retrofit clients. The engine points [hostProvider] at
 * its host switcher, whose stored base URL is the setting that chooses the backend.
 */
object HostSupplier {
    private const val DEFAULT_HOST = "https://api.x3m.biz"

    /**
     * Volatile, so a provider installed on one thread is seen by getHost on every other thread.
     */
    @Volatile
    internal var hostProvider: (() -> String)? = null

    /** The current host, always ending in "/" as Retrofit needs. */
    @JvmStatic
    fun getHost(): String {
        val host = hostProvider?.invoke() ?: DEFAULT_HOST
        return if (host.endsWith("/")) host else "$host/"
    }
}
