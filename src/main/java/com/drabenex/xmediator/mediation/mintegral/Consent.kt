/*
 * Reads the privacy flags from params and keeps the AC vendor id in a process-wide field that the
 * Mintegral network's consent update reads.
 */
package com.drabenex.xmediator.mediation.mintegral

/** The privacy flags of the params; each is null when its key is missing or not a Boolean. */
internal data class Consent(val doNotSell: Boolean?, val isChildDirected: Boolean?) {
    companion object {
        /** The vendor id under which ConsentUtils answers GDPR consent; kept from the first params that give it. */
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            // Once stored, the vendor id is never replaced; until a parseable string arrives, each
            // call retries, so "12" stores 12 while an Int 12 is ignored.
            if (acVendorId == null) {
                acVendorId = (params["ac_vendor_id"] as? String)?.toIntOrNull()
            }
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
            )
        }
    }
}
