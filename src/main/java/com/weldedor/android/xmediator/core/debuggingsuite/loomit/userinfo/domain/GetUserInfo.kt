/*
 * Builds the user-info screen state as a Flow that follows the repository's app details and user
 * id. While app details are null, it emits a single noData value. Once they are present, each
 * userId emission builds a fresh UserInfoUI, reading the advertising id, the xifa, the consent
 * information and a debug summary again. transformLatest cancels the inner userId collection
 * whenever app details change, so only the newest details drive output.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.AdvertisingIdProvider
import com.weldedor.android.xmediator.core.internal.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.internal.ConsentInformationRepository
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.TestDeviceRepository
import com.weldedor.android.xmediator.core.internal.TestModeResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal class GetUserInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: AdvertisingIdProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
    private val consentRepository: ConsentInformationRepository,
    private val testDeviceSettingsRepository: TestDeviceRepository,
) {
    fun execute(): Flow<UserInfoUI> =
        debuggingSuiteRepository.appDetails.transformLatest { appDetails ->
            emitAll(
                if (appDetails != null) {
                    // Each new user id rebuilds every field, not just userId. A null id is shown
                    // as "N/D".
                    debuggingSuiteRepository.userId
                        .map { userId ->
                            UserInfoUI(
                                advertisingIdRetriever.retrieve(context),
                                xIfaProvider.loadOrCreateId(),
                                userId ?: "N/D",
                                consentRepository.loadConsentInformation(),
                                debugSetting()
                            )
                        }
                } else {
                    flowOf(UserInfoUI.noData())
                }
            )
        }

    /**
     * Produces a one-line summary, for example "Test Mode: true (overridden) | Verbose: false |
     * Test Device: true". The "(overridden)" tag appears whenever an override is set, even if it
     * matches the resolved value.
     */
    private suspend fun debugSetting(): String {
        // Both values come from resolving the same init settings, so they reflect any developer
        // override applied by TestModeResolver.
        val effectiveTestMode = TestModeResolver.resolve(EventDefaults.initSettings).testMode
        val effectiveVerbose = TestModeResolver.resolve(EventDefaults.initSettings).verbose
        val isTestDevice = testDeviceSettingsRepository.isTestDevice()

        return buildString {
            append("Test Mode: ")
            if (DeveloperSettingsHelper.overrideTestMode != null) {
                append("$effectiveTestMode (overridden)")
            } else {
                append("$effectiveTestMode")
            }
            append(" | Verbose: $effectiveVerbose")
            append(" | Test Device: $isTestDevice")
        }
    }
}
