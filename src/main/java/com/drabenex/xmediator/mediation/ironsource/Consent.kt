/*
 * Reads the consent flags from a network's params map, keeping each only when it is a Boolean. It
 * also remembers the AC vendor id process-wide for the consent calls that need it.
 */
package com.drabenex.xmediator.mediation.ironsource

/** The consent flags the engine merges into a network's params (as the Unity and Vungle adapters read them). */
data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {

        /** The AC vendor id of the first params that carry one, kept for the process. */
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // The vendor id is read only while none is stored, so later params never replace it; a
            // missing or non-numeric value leaves it null, and the next call tries again.
            if (acVendorId == null) {
                acVendorId = (params["ac_vendor_id"] as? String)?.toIntOrNull()
            }
            return Consent(
                params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            )
        }
    }
}
