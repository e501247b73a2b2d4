/*
 * Turns each initialization status emitted by the debugging suite repository into a NetworkInfo
 * for the report screen. A not-initialized or failed status maps straight to its own result. Any
 * other status queries the network status service for the current statuses and splits them into
 * successful ones and ones missing an adapter. The mapping runs on every emission, so the service
 * is queried again for each status the repository emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The adapters found and missing for the partners of the SDK init, following the init status. */
internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    fun execute(): Flow<NetworkInfo> = debuggingSuiteRepository.initializationStatus.map { status ->
        when (status) {
            InitializationStatus.SdkNotInitialized -> NetworkInfo.SdkNotInitialized
            InitializationStatus.SdkFailed -> NetworkInfo.Failed
            else -> networkStatusService.getNetworksStatus().let { statuses ->
                NetworkInfo.Success(
                    statuses.filterIsInstance<NetworkStatus.Successful>(),
                    statuses.filterIsInstance<NetworkStatus.MissingAdapter>(),
                )
            }
        }
    }
}
