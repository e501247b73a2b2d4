package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class EventFactory2(
    private val appConfig: AppInfoSource,
    private val sessionStore: AppDetails,
    private val sessionProvider: ConsentFetcher,
    private val userPropertiesStore: UserPropertiesHolder,
    private val eventTypeMapper: EventFactoryProvider,
    private val eventSenderProvider: ConsentSnapshotProvider,
) {
    /**
     * Builds a purchase's payload from the current session, test and verbose flags, the device,
     * user properties, a consent snapshot and the lifetime stats.
     */
    suspend fun create(eventContext: ReportedPurchase): PurchaseData {
        val sessionId = appConfig.currentSession.id
        // Test mode and verbose come from the same default init settings, each resolved
        // separately.
        val testMode = TestModeResolver.resolve(EventDefaults.initSettings).testMode
        val verbose = TestModeResolver.resolve(EventDefaults.initSettings).verbose
        val device = sessionProvider.collectDeviceInfo()
        val userProperties: UserProperties = userPropertiesStore.userProperties.get()
        val sessionDataHolder = eventSenderProvider.buildSnapshotSuspend()
        // Every payload from here takes the stats of the SDK_EVENT type, whatever the purchase.
        val stats = eventTypeMapper.snapshot(EventType.SDK_EVENT)
        return PurchaseData(
            transaction = eventContext,
            sessionId = sessionId,
            test = testMode,
            verbose = verbose,
            appDetails = sessionStore,
            device = device,
            userProperties = userProperties,
            consent = sessionDataHolder,
            stats = stats,
        )
    }
}
