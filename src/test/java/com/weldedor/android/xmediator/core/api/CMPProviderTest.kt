/*
 * Runs startWith with CMP automation on against a StandInBackend and checks what
 * XMediatorAds.CMPProvider reports and what the init request carries. Each test first sets the
 * behavior of the UserMessagingPlatform object (formConsents or updateError) and then calls
 * startWithCmpAutomation. That helper registers a listener that writes every callback as a string
 * into events, starts the SDK, and waits for both the init result and the first CMP callback. The
 * tests then compare the event list and search the init request's JSON text for the CMP message.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.cmp.CMPConsentResult
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** CMP automation: the UMP CMP tool (over the UMP stand-in) gathers consent at init, shows the privacy options form, and XMediatorAds.CMPProvider reports both and UMP errors. */
@RunWith(RobolectricTestRunner::class)
class CMPProviderTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Shared by the listener and the assertions; its order is the order the CMP callbacks arrived.
     */
    private val events = mutableListOf<String>()

    @After
    fun stopBackend() = backend.stop()

    /** startWith with CMP automation on, hearing XMediatorAds.CMPProvider; gives the CMP result the init request carries. */
    private fun startWithCmpAutomation(): String {
        // app-key-known is served by Unity, so the UnityAds object is reset before init.
        UnityAds.reset()
        // Registered before startWith, so callbacks fired while consent is gathered during init
        // are recorded.
        XMediatorAds.CMPProvider.addListener(object : CMPProviderService.Listener {
            // Yields strings such as "error RequirementsUpdateFailed 2 No internet": the error's
            // class name, its cmpCode, then its reason.
            override fun onError(error: CMPError) { events += "error ${error::class.simpleName} ${error.cmpCode} ${error.reason}" }
            override fun onConsentFormShown() { events += "form shown" }
            override fun onConsentResult(result: CMPConsentResult) { events += "result $result" }
        })
        StandInSdk.pointAt(backend, activity.application)
        var result: InitResult? = null
        val settings = InitSettings(consentInformation = ConsentInformation(isCMPAutomationEnabled = true))
        XMediatorAds.startWith(activity, "app-key-known", settings) { result = it }
        // Waits for both conditions, because the init result alone does not mean the CMP callback
        // has been recorded too.
        StandInSdk.awaitMain { result != null && events.isNotEmpty() }
        assertTrue(result is InitResult.Success)
        // Takes the first init request and turns its whole JSON into text, so contains() finds the
        // CMP message wherever it sits.
        return backend.requestsTo(StandInBackend.INIT).first().json()!!.toString()
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.cmp.automation"])
    fun theCmpGatheringConsentAtInitReportsTheGatheredStatusAndShowsThePrivacyOptionsForm() {
        // With formConsents on, the expected outcome is a single Gathered result with true.
        UserMessagingPlatform.formConsents = true
        val cmpResult = startWithCmpAutomation()
        assertEquals(listOf("result ${CMPConsentResult(CMPConsentResult.Status.Gathered, true)}"), events)
        assertTrue(cmpResult, cmpResult.contains("Consent gathered successfully."))

        // Starts as a non-null error, so the null assertion below holds only if the callback ran
        // and passed null. If the callback never runs, the value stays "not closed".
        var closed: CMPError? = CMPError.ShowPrivacyFormFailed(reason = "not closed")
        XMediatorAds.CMPProvider.showPrivacyForm(activity) { closed = it }
        // The second event is the result that follows the privacy form.
        StandInSdk.awaitMain { events.size == 2 }
        assertEquals(null, closed)
        assertEquals(1, UserMessagingPlatform.privacyFormShows)
        assertEquals("result ${CMPConsentResult(CMPConsentResult.Status.PrivacyOptionsUpdated, true)}", events[1])
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.cmp.error"])
    fun aUmpErrorIsReportedAsTheRequirementsUpdateFailure() {
        // Code 2 and the message reach the listener as cmpCode and reason, giving "error
        // RequirementsUpdateFailed 2 No internet".
        UserMessagingPlatform.updateError = FormError(2, "No internet")
        val cmpResult = startWithCmpAutomation()
        assertEquals(listOf("error RequirementsUpdateFailed 2 No internet"), events)
        assertTrue(cmpResult, cmpResult.contains("Failed to update consent requirements."))
    }
}
