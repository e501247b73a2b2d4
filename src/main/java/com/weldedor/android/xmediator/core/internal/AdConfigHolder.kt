package com.weldedor.android.xmediator.core.internal

/** The ad repository config of the last init response, and the IAF rules it sets for each fullscreen format. */
internal class AdConfigHolder {
    @Volatile
    var config: AdRepositoryConfig? = null
        private set

    /** A null config (an init response without one) clears the previous config. */
    fun update(config: AdRepositoryConfig?) {
        this.config = config
    }

    /** The IAF rules of this fullscreen format; null for other formats or when the config sets none. */
    fun filterByType(adFormat: AdFormat2): List<RuleConfig2>? {
        val rules = config?.config ?: return null
        return when ((adFormat as? AdFormat2.FullScreen)?.type) {
            InterstitialConfig -> rules.interstitial
            RewardedConfig -> rules.rewarded
            AppOpenConfig -> rules.appOpen
            null -> null
        }
    }
}
