package com.weldedor.android.xmediator.core.debuggingsuite.loomit

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.TargetAB
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The AB testing screen lists the AB tests of the suite's own init; forcing a group is what the next
 * init and waterfall requests carry.
 */
@RunWith(RobolectricTestRunner::class)
class ABTestActivityTest {
    private val backend = StandInBackend()

    @After
    fun stop() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.dsuite.abtest"])
    fun tappingAGroupForcesItForTheNextRequests() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StandInSdk.pointAt(backend, app)
        // app-key-known has no scope in its init: the Loomit suite, whose AB tests come from its own init.
        StandInSdk.startWith(host, "app-key-known")
        XMediatorAds.openDebuggingSuite(app)
        val menu = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        StandInSdk.awaitMain { ServiceLocator.abTestService.list().size == 2 }

        // Each test's default group is kept.
        assertEquals(mapOf("7" to "a", "9" to "c"), ServiceLocator.abTestRepository.getDefaultGroups())

        assertEquals(listOf("Waterfall", "● a (50%)", "○ b (50%)", "Bidding", "● c (50%)", "○ d (50%)"), forceGroup(menu, 2))
        assertEquals(RestartBannerState.AFTER_FORCE_SET, RestartBannerStateStore.state.value)
        // Forcing a group of the second test keeps the first one's.
        assertEquals(listOf("Waterfall", "○ a (50%)", "● b (50%)", "Bidding", "● c (50%)", "○ d (50%)"), forceGroup(menu, 5))

        val forced = """{"targeted_abs":[{"id":7,"group":"b"},{"id":9,"group":"d"}],"exclude_eps":true}"""
        XMediatorAds.interstitial.load("interstitial-1")
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).isNotEmpty() }
        assertEquals(forced, backend.requestsTo(StandInBackend.WATERFALL).single().json()!!.get("debugging").toString())
        // A process initializes once: the next start's init request takes the same kept targets.
        assertEquals(listOf(TargetAB(7, "b"), TargetAB(9, "d")), ServiceLocator.abTestService.getDebugging()?.targetedABs)
    }

    /** Opens the AB testing screen from [menu] and forces the group of row [index]; the rows as they were shown. */
    private fun forceGroup(menu: Activity, index: Int): List<String> {
        menu.findViewById<View>(R.id.buttonABTesting).performClick()
        val activity = Robolectric.buildActivity(ABTestActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val rows = ((activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as ViewGroup)
        val shown = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        rows.getChildAt(index).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInSdk.awaitMain { activity.isFinishing }
        return shown
    }
}
