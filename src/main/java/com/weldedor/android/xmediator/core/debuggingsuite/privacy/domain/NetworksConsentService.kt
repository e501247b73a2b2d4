/*
 * Sorts the ad networks of the active scope by name and sorts them into consent groups.
 * getNetworksStatus picks either the Loomit network repository or the X3M partner list, based on
 * the debugging suite's scope, and wraps the matching reader in a flow that emits one value. Each
 * reader sends networks that have a TCF vendor id to isFlagSet, and networks that have only an AC
 * vendor id to isLimitSet. It then files each network into a granted, not-granted or unavailable
 * list according to a true, false or null answer.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.ConfigSource2
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val networksRepository: NetworkRepository,
    private val consentResolver: ConfigSource2,
) {

    /**
     * Gets the networks status.
     * @return The networks status.
     */
    fun getNetworksStatus(): Flow<NetworksConsent> {
        // The scope is checked when this method is called, not when the flow is collected. The
        // repository read runs again on every collection of the returned flow.
        if (debuggingSuiteRepository.isLoomitScope()) {
            return flow { emit(readNetworksConsent()) }
        } else {
            return flow { emit(readNetworksConsentForX3M()) }
        }
    }

    private fun readNetworksConsent(): NetworksConsent {
        // Sorting first keeps each output list in name order, because the later filters keep that
        // order. The unavailable list is ordered only within each of the three passes that append
        // to it in turn.
        val networks = networksRepository.list().sortedBy { it.name }
        val tcfExplicit = mutableListOf<NetworkConsent>()
        val acExplicit = mutableListOf<NetworkConsent>()
        val tcfImplicit = mutableListOf<NetworkConsent>()
        val acImplicit = mutableListOf<NetworkConsent>()
        val unknownServicesByConsent = mutableListOf<NetworkConsent>()
        // An empty repository yields NotAvailable here. The X3M reader has no such check and
        // returns Success with five empty lists.
        if (networks.isEmpty()) return NetworksConsent.NotAvailable

        // The TCF id wins. A network with TCF id 5 and AC id 7 is checked only through isFlagSet
        // with 5 and is skipped by the AC pass.
        networks.filter { it.tcfVendorId != null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = it.tcfVendorId!!,
                name = it.name
            )
        }.forEach { networkConsent ->
            val isConsentGiven = consentResolver.isFlagSet(networkConsent.vendorId!!)
            when (isConsentGiven) {
                true -> tcfExplicit.add(networkConsent)
                false -> tcfImplicit.add(networkConsent)
                // A null answer puts the network with the unavailable ones rather than in either
                // TCF list.
                null -> unknownServicesByConsent.add(networkConsent)
            }
        }
        // Only networks without a TCF id reach this pass, so each network is classified exactly
        // once across the three passes.
        networks.filter { it.tcfVendorId == null && it.acVendorId != null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = it.acVendorId!!,
                name = it.name
            )
        }.forEach { networkConsent ->
            val isConsentGiven = consentResolver.isLimitSet(networkConsent.vendorId!!)
            when (isConsentGiven) {
                true -> acExplicit.add(networkConsent)
                false -> acImplicit.add(networkConsent)
                null -> unknownServicesByConsent.add(networkConsent)
            }
        }
        // Networks with neither id are never checked. They go straight to the unavailable list
        // with a null vendorId.
        networks.filter { it.tcfVendorId == null && it.acVendorId == null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = null,
                name = it.name
            )
        }.forEach {
            unknownServicesByConsent.add(it)
        }
        return NetworksConsent.Success(
            tcfGrantedNetworks = tcfExplicit,
            acGrantedNetworks = acExplicit,
            tcfNotGrantedNetworks = tcfImplicit,
            acNotGrantedNetworks = acImplicit,
            unavailableNetworks = unknownServicesByConsent
        )
    }

    /**
     * Partners carry their vendor ids as entries in params rather than as fields, so every pass
     * parses them before comparing.
     */
    private fun readNetworksConsentForX3M(): NetworksConsent {
        val networks = x3MNetworkRepository.getPartners().sortedBy { it.name }
        val tcfExplicit = mutableListOf<NetworkConsent>()
        val acExplicit = mutableListOf<NetworkConsent>()
        val tcfImplicit = mutableListOf<NetworkConsent>()
        val acImplicit = mutableListOf<NetworkConsent>()
        val unknownServicesByConsent = mutableListOf<NetworkConsent>()

        networks.filter { it.tcfVendorId() != null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = it.tcfVendorId()!!,
                name = it.name
            )
        }.forEach { networkConsent ->
            val isConsentGiven = consentResolver.isFlagSet(networkConsent.vendorId!!)
            when (isConsentGiven) {
                true -> tcfExplicit.add(networkConsent)
                false -> tcfImplicit.add(networkConsent)
                null -> unknownServicesByConsent.add(networkConsent)
            }
        }
        // The AC id must be a String param that parses as an integer. For example, "42" becomes
        // 42, while "abc" or a non-String value such as the Int 42 yields null, and the partner
        // falls through to the last pass.
        networks.filter { it.tcfVendorId() == null && (it.params["ac_vendor_id"] as? String)?.toIntOrNull() != null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = (it.params["ac_vendor_id"] as? String)?.toIntOrNull()!!,
                name = it.name
            )
        }.forEach { networkConsent ->
            val isConsentGiven = consentResolver.isLimitSet(networkConsent.vendorId!!)
            when (isConsentGiven) {
                true -> acExplicit.add(networkConsent)
                false -> acImplicit.add(networkConsent)
                null -> unknownServicesByConsent.add(networkConsent)
            }
        }
        // This condition is the exact complement of the two passes above, so no partner is dropped
        // or counted twice.
        networks.filter { it.tcfVendorId() == null && (it.params["ac_vendor_id"] as? String)?.toIntOrNull() == null }.map {
            NetworkConsent(
                networkId = it.id,
                vendorId = null,
                name = it.name
            )
        }.forEach { unknownServicesByConsent.add(it) }

        return NetworksConsent.Success(
            tcfGrantedNetworks = tcfExplicit,
            acGrantedNetworks = acExplicit,
            tcfNotGrantedNetworks = tcfImplicit,
            acNotGrantedNetworks = acImplicit,
            unavailableNetworks = unknownServicesByConsent
        )
    }

    /**
     * Only a String holding an integer counts as a TCF id. Any other value, or a missing key,
     * gives null, and the partner is treated as having no TCF id.
     */
    private fun Partner.tcfVendorId() = (this.params["tcf_vendor_id"] as? String)?.toIntOrNull()
}
