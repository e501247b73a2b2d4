/*
 * Starts the SDK against a StandInBackend and reads the trace headers from the requests the
 * backend received. The init request must carry the app and org ids taken from the app key, the
 * platform, the session id of the init result and an init state of pending. A debugging suite
 * request sent afterwards must carry ok.
 */
package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.StandInSdk
import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The trace headers TraceHeadersInterceptor writes, as the stand-in backend receives them after startWith. */
@RunWith(RobolectricTestRunner::class)
class TraceHeadersInterceptorTest {
    /**
     * A new backend for each test instance, stopped after each test.
     */
    private val backend = StandInBackend()


    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.trace.headers"])
    fun theInitRequestIsPendingAndALaterRequestOk() {
        // setup() takes the activity through create, start and resume before startWith receives
        // it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        StandInSdk.pointAt(backend, activity.application)

        val result = StandInSdk.startWith(activity, "app-key-known")

        assertTrue(result is InitResult.Success)
        // single() also asserts that startWith sent exactly one init request.
        val init = backend.requestsTo(StandInBackend.INIT).single()
        // "app-key-known" has no "-android" suffix and splits on its first dash: org "app", app "key-known".
        assertEquals("key-known", init.header("x3m-app-id"))
        assertEquals("app", init.header("x3m-org-id"))
        assertEquals("android", init.header("x3m-platform"))
        // The header must match the session id in the Success result handed back to the app.
        assertEquals((result as InitResult.Success).sessionId, init.header("x3m-session-id"))
        // Still pending on the init request itself, because the success has not been stored when
        // it is sent.
        assertEquals("pending", init.header("x3m-init"))

        // The debugging suite's init request goes out after the success was stored.
        val suiteInit = "general-config/debugging-suite/init"
        XMediatorAds.openDebuggingSuite(activity)
        // The suite request is sent later, so the test waits through awaitMain until the backend
        // has seen it.
        StandInSdk.awaitMain { backend.requestsTo(suiteInit).isNotEmpty() }
        assertEquals("ok", backend.requestsTo(suiteInit).single().header("x3m-init"))
    }
}
