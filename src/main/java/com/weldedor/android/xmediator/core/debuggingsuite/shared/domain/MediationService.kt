/*
 * Builds a Mediator record with adapter statuses, a detected debugger and an icon, then stores it
 * unless the repository already holds its id. save runs on the provider's dispatcher. It maps each
 * network adapter through AdapterStatusMapperService and detects the debugger and icon from the
 * mediator adapter's class names using the same candidate order. It then derives the mediator's
 * own status and copies all four into the Mediator before saving. getList reads stored mediators
 * on the same dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.withContext

internal class MediationService(
    private val repository: MediationRepository,
    private val adapterStatusMapper: AdapterStatusMapperService,
    private val coroutineDispatchers: DispatcherProvider,
) {

    private suspend fun getMediatorAdapterStatus(
        adapterInformation: AdapterInformation,
        debugger: MediatorDebugger?,
    ): AdapterStatus {
        // When the detected debugger is X3M, the mapper is bypassed and a Successful status is
        // built from the adapter id, the literal version and an empty third argument. Any other
        // value, including null, goes through mapStatus.
        return if (debugger == MediatorDebugger.X3M) {
            AdapterStatus.Successful(adapterInformation.id, "1.178.0", "")
        } else {
            adapterStatusMapper.mapStatus(adapterInformation)
        }
    }

    // Candidates are checked in priority order; the first one matching any class name wins.
    private fun getMediatorDebugger(classnames: List<String>): MediatorDebugger? {
        val classes = listOf(
            MediatorDebugger.MAX,
            MediatorDebugger.LEVELPLAY,
            MediatorDebugger.FAIRBID,
            MediatorDebugger.ADMOB,
            MediatorDebugger.X3M,
        )
        return classes.firstOrNull {
            // The match is a case-insensitive prefix test, so any class name beginning with the
            // candidate's className counts, whatever follows it.
            classnames.any { className -> className.startsWith(it.className, ignoreCase = true) }
        }
    }

    /**
     * Uses the same candidate order and prefix test as getMediatorDebugger, so a detected debugger
     * gets its paired icon. With no match it returns NONE instead of null.
     */
    private fun getMediatorIcon(classnames: List<String>): MediatorIcon {
        val classes = listOf(
            MediatorDebugger.MAX to MediatorIcon.MAX,
            MediatorDebugger.LEVELPLAY to MediatorIcon.LEVELPLAY,
            MediatorDebugger.FAIRBID to MediatorIcon.FAIRBID,
            MediatorDebugger.ADMOB to MediatorIcon.ADMOB,
            MediatorDebugger.X3M to MediatorIcon.X3M,
        )
        return classes.firstOrNull {
            classnames.any { className -> className.startsWith(it.first.className, ignoreCase = true) }
        }?.second ?: MediatorIcon.NONE
    }

    /**
     * Yields one status per adapter in input order; an empty list gives an empty list.
     */
    private suspend fun mapNetworAdapterStatus(informations: List<AdapterInformation>): List<AdapterStatus> {
        return informations.map { adapterStatusMapper.mapStatus(it) }
    }

    suspend fun getList(): List<Mediator> {
        // Repository access runs on the provider's dispatcher, whatever context the caller is in.
        return withContext(coroutineDispatchers.dispatcher.value) {
            repository.getList()
        }
    }

    suspend fun save(
        information: Mediator,
        adapterInformations: AdapterInformation,
        networksAdapterInformations: List<AdapterInformation>,
    ) {
        withContext(coroutineDispatchers.dispatcher.value) {
            // An id that is already stored makes save do nothing, so a later call with different
            // adapter data does not update the record.
            if (!repository.exists(information.id)) {
                val networksAdapterStatus = mapNetworAdapterStatus(networksAdapterInformations)
                val debugger = getMediatorDebugger(adapterInformations.classnames)
                val mediatorStatus = getMediatorAdapterStatus(adapterInformations, debugger)
                val mediatorIcon = getMediatorIcon(adapterInformations.classnames)
                // copy replaces only these four fields; everything else comes from the caller's
                // Mediator.
                val informationWithStatus = information.copy(
                    icon = mediatorIcon,
                    adapterStatus = mediatorStatus,
                    networks = networksAdapterStatus,
                    debugger = debugger,
                )
                repository.save(informationWithStatus)
            }
        }
    }
}
