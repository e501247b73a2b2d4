/*
 * Builds a Consent from a loosely typed parameter map. Each field is read with a safe cast, so a
 * missing key or a value of the wrong type becomes null. A vendor id is also read once and cached
 * in the companion object.
 */
package com.drabenex.xmediator.mediation.unity

data class Consent constructor(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {

        /**
         * This value is shared by all createFrom calls. It is only filled while it is still null,
         * so the first map that yields a number fixes it for every later call.
         */
        internal var acVendorId : Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            if(acVendorId == null) {
                acVendorId = getVendorId(params)
            }
            return Consent(
                params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                params["com_drabenex_xmediator_economic_area"]?.toString()
            )
        }

        private fun getVendorId(paramsMap: Map<String, Any>): Int?{
            // Only a String value is parsed. An Int under this key, or a string such as "abc",
            // yields null.
            return (paramsMap["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
