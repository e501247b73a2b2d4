package com.weldedor.android.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.ConsentFallbackProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/**
 * These are the CMP utility functions the publisher can use to extract TC or AC strings, if
 * available in the platform.
 */
object ConsentUtils {

    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? {
        // Returns null when consent for this vendor cannot be determined, so callers must handle
        // three states.
        return consent.isFlagSet(vendorId)
    }

    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? {
        return consent.isLimitSet(vendorId)
    }

    internal val consent: ConsentFallbackProvider

    init {
        // Runs on first access to ConsentUtils.
        consent = ServiceLocator.adStatsProvider.value
    }

    /**
     * int that represents if the user is under the GDPR scope or not
     */
    @JvmStatic
    fun getGdprApplies() = consent.getLimit()

    /**
     * TC (Transparency and Consent) string
     */
    @JvmStatic
    fun getTcString() = consent.getUnit()

    /**
     * US Privacy string
     */
    @JvmStatic
    fun getUsPrivacyString() = consent.getType()

    /**
     * AC Additional Consent String
     */
    @JvmStatic
    fun getAcString() = consent.getKey()
}
