package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

/** Toggles that keep the mediation SDK's own impression for one placement and ad format. */
internal object ViewabilityToggles {
    /** True when the toggle "force_mediation_sdk_impression_<format>_<placementId>" is on. */
    @JvmStatic
    fun isForcedFor(toggles: XMediatorToggles, placementId: String, format: String): Boolean =
        toggles.isEnabled("force_mediation_sdk_impression_${format}_$placementId")
}
