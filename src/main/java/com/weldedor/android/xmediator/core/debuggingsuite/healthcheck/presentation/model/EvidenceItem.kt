/*
 * Models evidence entries as a closed set of variants, each holding a count plus optional details
 * on an adapter, ad type, purchase, user properties or event, while GenericEvidenceItem holds the
 * count alone.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

sealed class EvidenceItem {
    data class AdapterEvidenceItem(
        override val count: Int,
        val adapterName: String
    ) : EvidenceItem()

    data class AdTypeEvidenceItem(
        override val count: Int,
        val adType: String,
        val placementId: String? = null
    ) : EvidenceItem()

    data class PurchaseEvidenceItem(
        override val count: Int,
        val purchase: String,
        val price: String? = null
    ) : EvidenceItem()

    data class UserPropertiesEvidenceItem(
        override val count: Int,
        val userId: String? = null,
        val customProperties: String? = null
    ) : EvidenceItem()

    data class EventEvidenceItem(
        override val count: Int,
        val eventName: String,
        val eventProperties: String? = null
    ) : EvidenceItem()

    data class GenericEvidenceItem(
        override val count: Int
    ) : EvidenceItem()

    /**
     * Each variant overrides this through its constructor, and the overrides keep internal
     * visibility, so count is readable only within this module.
     */
    internal abstract val count: Int
}
