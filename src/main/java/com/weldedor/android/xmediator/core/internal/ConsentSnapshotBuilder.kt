/*
 * Assembles an InitializationRequest in a fixed sequence inside a suspend function, then logs
 * which IAB consent fields the consent snapshot carries before building the request. The
 * companion's loggers all follow one pattern: each reads one nullable field from the snapshot's
 * cmpConsent and returns if it is null. Otherwise it logs that the field is present at info level
 * and logs its contents at debug level. The message text comes from the matching builder functions
 * in the same companion.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * Collects session, user, device, ad info, consent, event, metrics and debugging state into one
 * InitializationRequest; each build reads the holders afresh. [debugging] is the debugging suite's
 * ABTestService::getDebugging.
 */
internal class ConsentSnapshotBuilder(
    private val test: Boolean,
    private val verbose: Boolean,
    private val consentStore: AppDetails,
    private val consentFetcher: ConsentFetcher,
    private val adInfoProvider: AdInfoProvider,
    private val snapshotProvider: ConsentSnapshotProvider,
    private val userPropertiesHolder: UserPropertiesHolder,
    private val requestConfigHolder: AppInfoSource,
    private val eventFactoryProvider: EventFactoryProvider,
    private val metricsProvider: MetricsProvider,
    private val debugging: () -> Debugging?,
) {

    /**
     * Each consent field has a presence message and a contents message. Only the contents message
     * includes the field's raw value, and it is always sent through the debug call.
     */
    companion object {
        private fun isGdprAppliesPresent() = "IABTCF_gdprApplies is present"
        private fun describeGdprApplies(value: Int) = "IABTCF_gdprApplies contents: $value"
        private fun isTcStringPresent() = "IABTCF_TCString is present"
        private fun describeTcString(value: String) = "IABTCF_TCString contents: $value"
        private fun isUsPrivacyPresent() = "IABUSPrivacy_String is present"
        private fun describeUsPrivacy(value: String) = "IABUSPrivacy_String contents: $value"
        private fun isAddtlConsentPresent() = "IABTCF_AddtlConsent is present"
        private fun describeAddtlConsent(value: String) = "IABTCF_AddtlConsent contents: $value"
        private fun isGppStringPresent() = "IABGPP_gppString is present"
        private fun describeGppString(value: String) = "IABGPP_gppString contents: $value"
        private fun isGppSectionIdPresent() = "IABGPP_gppSectionId is present"
        private fun describeGppSectionId(value: String) = "IABGPP_gppSectionId contents: $value"

        /**
         * gdprApplies is an Int, while the other five fields are strings. A null value skips both
         * log lines, but a value of 0 is still reported as present, with contents 0.
         */
        private fun logGdprApplies(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.gdprApplies ?: return
            XMediatorLogger.info(Category.consent) { isGdprAppliesPresent() }
            XMediatorLogger.debug(Category.consent) { describeGdprApplies(value) }
        }

        private fun logTcString(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.tcString ?: return
            XMediatorLogger.info(Category.consent) { isTcStringPresent() }
            XMediatorLogger.debug(Category.consent) { describeTcString(value) }
        }

        private fun logUsPrivacy(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.usPrivacyString ?: return
            XMediatorLogger.info(Category.consent) { isUsPrivacyPresent() }
            XMediatorLogger.debug(Category.consent) { describeUsPrivacy(value) }
        }

        private fun logAddtlConsent(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.additionalConsentString ?: return
            XMediatorLogger.info(Category.consent) { isAddtlConsentPresent() }
            XMediatorLogger.debug(Category.consent) { describeAddtlConsent(value) }
        }

        private fun logGppString(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.gppString ?: return
            XMediatorLogger.info(Category.consent) { isGppStringPresent() }
            XMediatorLogger.debug(Category.consent) { describeGppString(value) }
        }

        private fun logGppSectionId(snapshot: CmpEnrichedConsent) {
            val value = snapshot.cmpConsent.gppSectionId ?: return
            XMediatorLogger.info(Category.consent) { isGppSectionIdPresent() }
            XMediatorLogger.debug(Category.consent) { describeGppSectionId(value) }
        }
    }

    /**
     * Providers are queried one at a time in this order. The six log calls run after the consent
     * snapshot exists and before the request is built, so consent logging happens on every build,
     * even if a later step throws, such as taking the stats snapshot or invoking debugging.
     */
    suspend fun buildInitializationRequest(): InitializationRequest {
        val sessionId = requestConfigHolder.currentSession.id
        // Reads the holder's current user properties when the request is built, not when this
        // builder was constructed.
        val userProperties: UserProperties = userPropertiesHolder.userProperties.get()
        val device = consentFetcher.collectDeviceInfo()
        val adInfo = adInfoProvider.collectSnapshot()
        // This one consent snapshot feeds both the log calls and the request, so the fields
        // reported as present match the consent that is sent.
        val consent = snapshotProvider.buildSnapshotSuspend()
        logGdprApplies(consent)
        logTcString(consent)
        logUsPrivacy(consent)
        logAddtlConsent(consent)
        logGppString(consent)
        logGppSectionId(consent)
        // The stats report is taken for EventType.SDK_EVENT, and the metrics provider's state is
        // read when the request is built. debugging() is invoked on every build, and its result
        // may be null in the request.
        return InitializationRequest(
            sessionId = sessionId,
            test = test,
            verbose = verbose,
            userProperties = userProperties,
            appDetails = consentStore,
            device = device,
            appStatus = adInfo,
            consent = consent,
            globalStatsReport = eventFactoryProvider.snapshot(EventType.SDK_EVENT),
            behavioralStatsReportTimeSeries = metricsProvider.state,
            debugging = debugging(),
        )
    }
}
