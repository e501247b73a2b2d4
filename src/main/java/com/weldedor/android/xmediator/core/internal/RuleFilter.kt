/*
 * Picks the ad-size list for a format from adSizeConfig, and reduces manifest entries to the
 * cacheable ones.
 */
package com.weldedor.android.xmediator.core.internal

class RuleFilter : AdEventMarker {

    internal var adSizeConfig: AdSizeConfig? = null

    companion object{

        internal fun keepCacheable(nodes: List<ManifestEntry>): ArrayList<ManifestEntry> {
            val filtered = ArrayList<ManifestEntry>()
            // An entry is kept only if its sequence is non-empty, its minValueRatio is above zero,
            // and every element of the sequence is a ResultKey; input order is kept.
            for (n in nodes) {
                if (n.sequence.isEmpty()) continue
                if (n.minValueRatio <= 0f) continue
                if (n.sequence.all { it is ResultKey }.not()) continue
                filtered.add(n)
            }
            return filtered
        }

    }

    internal fun filterByType(type: AdFormat2): List<AdFormat2>? {
        // A format that is not a ResultKey, or an unset adSizeConfig, gives null.
        val sizesForType = when (type) {
            is ResultKey -> when (type.key) {
                LoadKeyPrimary -> adSizeConfig?.primary
                LoadKeySecondary -> adSizeConfig?.secondary
                LoadKeyTertiary -> adSizeConfig?.tertiary
            }
            else -> null
        }
        return sizesForType
    }
}
