/*
 * Holds either no data, or networks split into granted and not granted under TCF and AC, plus
 * unavailable ones.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

internal sealed class NetworksConsent {
    /**
     * The view model shows this before the use case emits.
     */
    object NotAvailable : NetworksConsent()

    class Success(
        val tcfGrantedNetworks: List<NetworkConsent>,
        val acGrantedNetworks: List<NetworkConsent>,
        val tcfNotGrantedNetworks: List<NetworkConsent>,
        val acNotGrantedNetworks: List<NetworkConsent>,
        val unavailableNetworks: List<NetworkConsent>
    ) : NetworksConsent()
}
