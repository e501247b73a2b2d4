/*
 * Holds no state: each lookup reads EventDefaults.adSettings afresh, so the result follows
 * whatever settings are stored there at call time.
 */
package com.weldedor.android.xmediator.core.internal

/** An IAF rule of the init's ad repository settings: a sequence of formats shown as one ad. */
internal typealias ManifestEntry = RuleConfig2

/** The IAF rules of the last init's ad repository settings ("ar" "config"), by fullscreen format. */
internal class ManifestRepository {
    /** The rules of this format, or null when it has none (its repository is then a simple one). */
    fun filterByType(adFormat: AdFormat2): List<ManifestEntry>? {
        // Without any config, every format gets null.
        val rules = EventDefaults.adSettings.config ?: return null
        // Formats are matched by their string form; any format other than these three gets null.
        return when (adFormat.toString()) {
            AdFormat2.itt.toString() -> rules.interstitial
            AdFormat2.rew.toString() -> rules.rewarded
            AdFormat2.apo.toString() -> rules.appOpen
            else -> null
        }
    }
}
