package com.weldedor.android.xmediator.core.internal

import java.util.UUID

/**
 * Builds a batch event from a single request and response, taking current snapshots of user,
 * consent, session and device data.
 */
internal class SessionCreator(
    resultSink: ResultSink,
    private val config: AppConfig2,
    private val userProperties: UserPropertiesHolder,
    private val idProvider: EventSender2,
    private val sessionSource: AdCountMapBuilder,
    private val eventFactory: EventFactory,
    private val sender: ConsentFetcher,
    private val metadata: AppDetails,
) {
    private val clock: Clock = UptimeClock()

    suspend fun createSession(
        sessionId: String?,
        request: AdLoadRequest,
        response: AdResponse,
    ) = BatchEvent(
        eventId = sessionId ?: UUID.randomUUID().toString(),
        adLoadRequest = request,
        timestamp = clock.now(),
        sessionId = config.currentSession.id,
        userProperties = userProperties.userProperties.get(),
        consentDataSnapshot = idProvider.buildSnapshotSuspend(),
        sessionSnapshot = sessionSource.build(),
        globalData = eventFactory.snapshot(
            eventType = EventType.SDK_EVENT,
        ),
        deviceInfo = sender.collectDeviceInfo(),
        appDetails = metadata,
        adLoadResponse = response,
    )
}
