/*
 * Assembles a BatchEvent around the given event and payload, pulling session, user properties,
 * consent, optional session scope, an SDK_EVENT stats snapshot, device info and app details from
 * its collaborators.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.UUID

internal class SessionCreator(
    private val config: AppInfoSource,
    private val userProperties: UserPropertiesHolder,
    private val idProvider: ConsentSnapshotProvider,
    private val sessionSource: (() -> SessionScope)?,
    private val eventFactory: EventFactoryProvider,
    private val sender: ConsentFetcher,
    private val metadata: AppDetails,
) {
    private val clock: Clock = UptimeClock()

    suspend fun createSession(
        sessionId: String?,
        request: EventType,
        response: AdSessionBase,
    ) = BatchEvent(
        id = sessionId ?: UUID.randomUUID().toString(),
        event = request,
        timestamp = clock.now(),
        sessionId = config.currentSession.id,
        userProperties = userProperties.userProperties.get(),
        consent = idProvider.buildSnapshotSuspend(),
        sessionScope = sessionSource?.invoke(),
        globalStatsReport = eventFactory.snapshot(
            EventType.SDK_EVENT,
        ),
        device = sender.collectDeviceInfo(),
        appDetails = metadata,
        payload = response,
    )
}
