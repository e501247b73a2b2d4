// Stand-in for the ironSource Ads SDK's entry (com.unity3d.ironsourceads): init with an app key, consent
// and meta data, and the types the bidding loaders share (AdFormat, AdSize, AdInfo, LogLevel), with only
// what the ironSource adapter calls. Init answers at once: success for a non-blank app key (kept as
// appKey, from which the bidding data and the markups the loaders accept are made), else 501.
package com.unity3d.ironsourceads

import android.content.Context
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

object IronSourceAds {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    /** The app key of the last successful init; null before it. */
    @Volatile
    var appKey: String? = null
        private set

    var consent: Boolean? = null
        private set
    val metaData: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * Answers on the caller's thread before returning and ignores the context, ad formats and log
     * level; the SDK initializes asynchronously over the network.
     */
    fun init(context: Context, request: InitRequest, listener: InitListener) {
        if (request.appKey.isBlank()) return listener.onInitFailed(IronSourceError(501, "blank app key"))
        appKey = request.appKey
        listener.onInitSuccess()
    }

    fun setConsent(consent: Boolean) { this.consent = consent }

    fun setMetaData(key: String, value: String) { metaData[key] = value }

    /** Forgets the init, consent and meta data. */
    fun reset() {
        appKey = null
        consent = null
        metaData.clear()
    }

    /** The markup a bid of the initialized app carries, checked by the loaders; null if it is not one. */
    internal fun adIdOf(adm: String?): String? =
        appKey?.let { key -> adm?.takeIf { it.startsWith("$key:") }?.removePrefix("$key:") }
}

class InitRequest private constructor(val appKey: String, val legacyAdFormats: List<IronSourceAds.AdFormat>, val logLevel: LogLevel) {
    class Builder(private val appKey: String) {
        private var formats: List<IronSourceAds.AdFormat> = emptyList()
        private var logLevel = LogLevel.NONE
        fun withLegacyAdFormats(formats: List<IronSourceAds.AdFormat>) = apply { this.formats = formats }
        fun withLogLevel(level: LogLevel) = apply { logLevel = level }
        fun build() = InitRequest(appKey, formats, logLevel)
    }
}

interface InitListener {
    fun onInitSuccess()
    fun onInitFailed(error: IronSourceError)
}

enum class LogLevel { VERBOSE, NONE }

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun banner() = AdSize(320, 50)
        fun mediumRectangle() = AdSize(300, 250)
        fun leaderboard() = AdSize(728, 90)
    }
}

data class AdInfo(val adId: String)

internal val INVALID_MARKUP = IronSourceError(1058, "the markup is no bid of this app")
