package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.cmp.CMPConsentResult
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** CMP automation at init: the UMP CMP tool (over the UMP stand-in) gathers consent and XMediatorAds.CMPProvider reports it. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.cmp.automation"])
class CMPProviderTest {

    @Test
    fun theCmpGatheringConsentAtInitReportsTheGatheredStatus() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        try {
            UnityAds.reset()
            XMediatorAds.CMPProvider.addListener(object : CMPProviderService.Listener {
                override fun onError(error: CMPError) { events += "error $error" }
                override fun onConsentFormShown() { events += "form shown" }
                override fun onConsentResult(result: CMPConsentResult) { events += "result $result" }
            })
            StandInSdk.pointAt(backend, activity.application)
            var result: InitResult? = null
            val settings = InitSettings(consentInformation = ConsentInformation(isCMPAutomationEnabled = true))
            XMediatorAds.startWith(activity, "app-key-known", settings) { result = it }
            StandInSdk.awaitMain { result != null && events.isNotEmpty() }

            assertTrue(result is InitResult.Success)
            assertEquals(listOf("result ${CMPConsentResult(CMPConsentResult.Status.Gathered, true)}"), events)
            val cmpResult = backend.requestsTo(StandInBackend.INIT).first().json()!!.toString()
            assertTrue(cmpResult, cmpResult.contains("Consent gathered successfully."))
        } finally {
            backend.stop()
        }
    }
}
