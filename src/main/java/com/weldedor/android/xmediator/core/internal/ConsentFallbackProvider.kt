/*
 * Wraps a ConfigSource2 and passes every call through to it, except the limit and the two flag
 * checks. When their toggle is on and the delegate has no unit, those calls are answered from a
 * consent snapshot that is built anew on each call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ConsentFallbackProvider(
    private val delegate: ConfigSource2,
    private val snapshotProvider: ConsentSnapshotProvider
) : ConfigSource2 {
    override fun getKey(): String? = delegate.getKey()
    override fun getLabel(): String? = delegate.getLabel()
    override fun getUnit(): String? = delegate.getUnit()
    override fun getSource(): String? = delegate.getSource()
    override fun getType(): String? = delegate.getType()

    override fun getLimit(): Int {
        return if (XMediatorToggles.gdprAppliesByEconomicAreaEnabled && delegate.getUnit() == null) {
            // Example: an economic area of "eea" gives 1, a missing area gives -1, and any other
            // value gives 0.
            when (snapshotProvider.buildSnapshot().economicArea?.value) {
                "eea" -> 1
                null -> -1
                else -> 0
            }
        } else {
            delegate.getLimit()
        }
    }

    override fun isFlagSet(type: Int): Boolean? {
        return if (XMediatorToggles.hasConsentByHasUserConsentEnabled && delegate.getUnit() == null) {
            snapshotProvider.buildSnapshot().consentInformation.hasUserConsent
        } else {
            delegate.isFlagSet(type)
        }
    }

    override fun isLimitSet(type: Int): Boolean? {
        // Returns the same user-consent value as isFlagSet, and the type argument is not used on
        // this path.
        return if (XMediatorToggles.hasConsentByHasUserConsentEnabled && delegate.getUnit() == null) {
            snapshotProvider.buildSnapshot().consentInformation.hasUserConsent
        } else {
            delegate.isLimitSet(type)
        }
    }
}
