package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class EventFactory2(
    private val appConfig: AppConfig,
    private val sessionStore: ConsentData,
    private val sessionProvider: ConsentFetcher,
    private val userPropertiesStore: UserPropertiesHolder,
    private val eventTypeMapper: EventFactory,
    private val eventSenderProvider: ConsentSnapshotProvider,
) {
    /**
     * Builds an event payload from the current session, test and verbose flags, fetched init
     * settings, user properties and a consent snapshot.
     */
    suspend fun create(eventContext: EventContext): EventPayload {
        val sessionId = appConfig.currentSession.id
        // Test mode and verbose come from the same default init settings, each resolved
        // separately.
        val testMode = TestModeResolver.resolve(EventDefaults.initSettings).testMode
        val verbose = TestModeResolver.resolve(EventDefaults.initSettings).verbose
        val initSettings = sessionProvider.fetch()
        val userProperties: UserProperties = userPropertiesStore.userProperties.get()
        val sessionDataHolder = eventSenderProvider.buildSnapshotSuspend()
        // Every payload from here is tagged with the SDK_EVENT category, whatever the event
        // context.
        val eventType = eventTypeMapper.categoryFor(CoreEventType.SDK_EVENT)
        return EventPayload(
            context = eventContext,
            sessionId = sessionId,
            testMode = testMode,
            verbose = verbose,
            consent = sessionStore,
            initSettings = initSettings,
            userProperties = userProperties,
            data = sessionDataHolder,
            eventTypeCategory = eventType,
            additionalData = EventDefaults.additionalData,
        )
    }
}
