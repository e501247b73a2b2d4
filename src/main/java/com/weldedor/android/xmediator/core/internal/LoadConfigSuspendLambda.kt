/*
 * Builds an error-report payload and posts it through errorReportApi. The payload is gathered from
 * the current session, app, profile, device, user, consent and error data, plus ad-state,
 * event-limit, A/B-test and user-context snapshots. The optional sources adInfoSource,
 * eventFactoryProvider and userContextResolver leave their parts null when absent. Any context in
 * the response is passed to the user context resolver, whose result is returned; the function
 * returns null when no resolver is set.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal suspend fun ErrorReportStore2.loadConfig(errorReport: ErrorReport2): Unit? {
    val session = sessionManager.currentSession
    val sessionId = session.id
    val appInfo = AppInfoMapper.toAppInfo(context)
    val profile = ProfileMapper.toSnapshot(context)
    val snapshot = adInfoSource?.collectSnapshot()
    // appStatus stays null when there is no ad info source or it yields no snapshot.
    val appStatus = snapshot?.let {
        AppStatus(
            visibility = snapshot.visibility,
            loadedKeys = snapshot.loadedKeys,
            memoryUsage = snapshot.memoryUsage,
            memoryFreePercentage = snapshot.memoryFreePercentage,
            memoryMax = snapshot.memoryMax,
            exitKey = snapshot.exitKey,
        )
    }
    val userData = UserPropertiesMapper.toUserData(userValues.get())
    val deviceDTO = deviceInfoCollector.collectDeviceInfo().toModel()
    val errorData = errorReport.toModel()
    val consentstatus = consentFetcher.buildSnapshotSuspend()

    val consentData =
        ConsentData(
            consentstatus.consentInformation.hasUserConsent,
            consentstatus.consentInformation.doNotSell,
            consentstatus.cmpConsent.gdprApplies,
            consentstatus.cmpConsent.tcString,
            consentstatus.cmpConsent.usPrivacyString,
            consentstatus.consentInformation.isChildDirected,
            consentstatus.cmpConsent.additionalConsentString,
            consentstatus.cmpConsent.gppString,
            consentstatus.cmpConsent.gppSectionId,
        )

    val eventFactory = eventFactoryProvider?.snapshot(EventType.SDK_EVENT)
    val settings = eventFactory?.let { LimitsConverter.convertConfig(it.lifetimeStatsReport) }

    // Only ABTest2 entries are kept; a null list stays null rather than becoming empty.
    val abTests = errorReport.abTests?.filterIsInstance<ABTest2>()?.map { PlacementResponse(it.id, it.type, it.name, it.group) }

    val userContext = userContextResolver?.loadStoredContext()?.toDto()
    val errorReportPayload =
        EventPayload2(
            sessionId,
            appInfo,
            profile,
            appStatus,
            userData,
            testMode,
            verboseLogging,
            deviceDTO,
            errorData,
            consentData,
            settings,
            abTests,
            userContext,
        )

    val rsp =
        if (!XMediatorToggles.isSendReportsRetryEnabled) {
            errorReportApi.postError(errorReportPayload)
        } else {
            retryWithBackoff(3, 1000L, 6000L, 5.0) {
                errorReportApi.postError(errorReportPayload)
            }
        }

    // A missing body or context yields null, which is still handed to resolveIncoming.
    val incomingContext = rsp.body()?.context?.toModel()
    return userContextResolver?.resolveIncoming(incomingContext)
}
