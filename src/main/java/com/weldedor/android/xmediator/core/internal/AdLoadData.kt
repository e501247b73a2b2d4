/*
 * Holds the placement and custom properties for one ad load, and toString prints both values.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

data class AdLoadData(@JvmField val placement: String, @JvmField val customProperties: CustomProperties) {
    override fun toString(): String = "AdLoadData(placement=$placement, customProperties=$customProperties"
}
