/*
 * Gson deserializes rule steps for each fullscreen ad type, and toRules converts them to
 * DetectionRules. Each Step turns its token sequence into AdFormat2 values and drops itself if any
 * token is invalid. A list that ends up with no valid steps becomes null, so an absent list and an
 * all-invalid one look the same.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Serialized rules configuration, one list of steps per fullscreen ad type; the init response's
 * ad repository section ("ar") carries it under "config".
 */
internal class RulesConfig {
    @SerializedName("itt")
    private var interstitialSteps: List<Step>? = null

    @SerializedName("rew")
    private var rewardedSteps: List<Step>? = null

    @SerializedName("apo")
    private var appOpenSteps: List<Step>? = null

    /**
     * For example, two interstitial steps, one holding an unknown token, give a single
     * interstitial rule; if both are invalid, interstitial is null.
     */
    fun toRules(): DetectionRules = DetectionRules(
        interstitial = interstitialSteps?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() },
        rewarded = rewardedSteps?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() },
        appOpen = appOpenSteps?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() }
    )

    class Step {
        @SerializedName("sequence")
        private var sequence: List<String> = emptyList()

        // Stays 0 when the key is missing from the JSON.
        @SerializedName("min_value_ratio")
        private var minValueRatio: Float = 0f

        // Null when absent; toRule treats null as false.
        @SerializedName("require_target_value")
        private var requireTargetValue: Boolean? = null

        // Returns null for an empty sequence or any unknown token: ["itt", "xyz"] maps to one
        // format against a sequence size of 2, so it is rejected.
        fun toRule(): RuleConfig2? {
            val formats = sequence.mapNotNull { token ->
                when (token) {
                    "rew" -> AdFormat2.rew
                    "itt" -> AdFormat2.itt
                    "apo" -> AdFormat2.apo
                    "ban_a" -> AdFormat2.banAdaptive
                    "ban_p" -> AdFormat2.banPhone
                    "ban_t" -> AdFormat2.banTablet
                    "ban_m" -> AdFormat2.banMrec
                    "nat_s" -> AdFormat2.nativeStandard
                    "nat_c" -> AdFormat2.nativeCompact
                    else -> null
                }
            }
            // Skip steps where any token is unknown
            if (formats.isEmpty() || formats.size != sequence.size) return null
            // The formats are copied into a new ArrayList for the rule.
            return RuleConfig2(ArrayList(formats), minValueRatio, requireTargetValue ?: false)
        }
    }
}
