/*
 * Each constant carries a lowercase source string, for example CDN gives "cdn".
 */
package com.weldedor.android.xmediator.core.internal

/** Where the init configuration in use came from: the backend (NONE), the disk cache or the CDN. */
enum class FallbackStrategy(val source: String) {
    NONE("none"),
    CACHE("cache"),
    CDN("cdn"),
}
