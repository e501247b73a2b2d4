/*
 * Reads privacy consent flags from a mediation parameter map and records a vendor id in shared
 * companion state along the way. Flags that are absent or not Boolean stay null.
 */
package com.drabenex.xmediator.mediation.vungle.entities

data class Consent(val doNotSell: Boolean?, val isChildDirected: Boolean?) {
    companion object {
        /**
         * Shared by all calls; set from the first map whose "ac_vendor_id" parses as an Int, and
         * not overwritten by createFrom after that.
         */
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            if (acVendorId == null) {
                acVendorId = getVendorId(params)
            }
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
            )
        }

        private fun getVendorId(params: Map<String, Any?>): Int? {
            // Only a String value counts: "42" gives 42, while "abc" or an Int entry gives null.
            return (params["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
