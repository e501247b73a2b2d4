/*
 * Builds one network status per partner, in partner order. It asks the adapter status mapper about
 * the partner's single adapter class and translates the answer.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.internal.Partner

/** One status per partner, from the version of its adapter class (known versions, else the adapter's BuildConfig). */
internal class ReflectionNetworkStatusMapperService(
    private val adapterStatusMapper: AdapterStatusMapperService,
) : NetworkStatusMapperService {

    /**
     * Partners are checked one after another. Successful keeps both versions, and a missing
     * adapter keeps its error. Unknown becomes a missing adapter with no error, so callers only
     * ever get Successful or MissingAdapter.
     */
    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> =
        partners.map { partner ->
            when (val status = adapterStatusMapper.mapStatus(AdapterInformation(partner.id, listOf(partner.classname)))) {
                is AdapterStatus.Successful ->
                    NetworkStatus.Successful(partner.id, partner.name, status.sdkVersion, status.adapterVersion)
                is AdapterStatus.MissingAdapter -> NetworkStatus.MissingAdapter(partner.id, partner.name, status.error)
                is AdapterStatus.Unknown -> NetworkStatus.MissingAdapter(partner.id, partner.name)
            }
        }
}
