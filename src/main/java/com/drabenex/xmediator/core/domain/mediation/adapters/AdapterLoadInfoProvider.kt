/*
 * Lets an adapter expose its most recent load information through one read-only
 * MediationAdapterProperty of AdapterLoadInfo.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty

interface AdapterLoadInfoProvider {
    val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo>
}
