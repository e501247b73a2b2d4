package com.weldedor.android.xmediator.core.debuggingsuite.loomit

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.TargetAB
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABGroup
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Forcing a group on the AB test screen is what the next init and waterfall requests carry. */
@RunWith(RobolectricTestRunner::class)
class ABTestActivityTest {
    @Test
    @Config(instrumentedPackages = ["sandbox.dsuite.abtest"])
    fun tappingAGroupForcesItForTheNextRequests() {
        // The screens open once the SDK is initialized: an init against the stand-in backend.
        val backend = StandInBackend()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StandInSdk.pointAt(backend, RuntimeEnvironment.getApplication())
        StandInSdk.startWith(host, "app-key-known")
        backend.stop()
        val groups = listOf(ABGroup("a", 50, emptyList()), ABGroup("b", 50, emptyList()))
        runBlocking { ServiceLocator.abTestService.save(listOf(ABTest(7, "Waterfall", "a", groups))) }

        val activity = Robolectric.buildActivity(ABTestActivity::class.java).setup().get()
        val rows = ((activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as ViewGroup)
        assertEquals(listOf("Waterfall", "● a (50%)", "○ b (50%)"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })

        rows.getChildAt(2).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val deadline = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(RestartBannerState.AFTER_FORCE_SET, RestartBannerStateStore.state.value)
        assertEquals(listOf(TargetAB(7, "b")), ServiceLocator.abTestService.getDebugging()?.targetedABs)
    }
}
