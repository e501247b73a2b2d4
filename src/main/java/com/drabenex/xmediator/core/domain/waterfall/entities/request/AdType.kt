/*
 * Maps each format to its backend name and its log name. parse goes the other way, ignoring case,
 * and all returns a fresh set of every format.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

/** The ad formats; [value] is the name the backend uses, [longName] the one shown in logs. */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded Video"),
    APP_OPEN("app_open", "App Open"),
    NATIVE("native", "Native");

    /**
     * parse("REWARDED") yields REWARDED, while parse("Rewarded Video") and parse(null) find no
     * match because only the backend name is compared.
     */
    companion object {
        /** Case-insensitive lookup by [value]; null for an unknown name. */
        @JvmStatic
        fun parse(value: String?): AdType? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }

        @JvmStatic
        fun all(): Set<AdType> = entries.toSet()
    }
}
