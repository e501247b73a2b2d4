/*
 * Checks that an init failure report goes from ServiceLocator.initErrorReporter to the error
 * endpoint of a StandInBackend as one POST. The test starts the backend and points the SDK at it
 * through the host switcher. It then reports and polls the recorded requests until the POST
 * arrives or ten seconds pass, and reads fields of its JSON body. The backend is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Runs in a sandbox of its own (another instrumentation config gives another class loader): the
 * host switcher, interceptors and consent store it builds in ServiceLocator would outlive it there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.weldedor.android.xmediator.backend"])
class ErrorReportTest {

    @Test
    fun anInitFailureReportReachesTheErrorEndpointWithItsMessageAndFallback() {
        val backend = StandInBackend()
        val url = backend.start()
        try {
            ServiceLocator.application = RuntimeEnvironment.getApplication()
            ServiceLocator.appKey = "app-key-errors"
            // The stored base URL points the SDK at the stand-in backend.
            ServiceLocator.interceptorsSetup
            // saveHosts stores a one-entry list and resetToFirstHost makes that URL the current
            // host; both suspend, hence runBlocking.
            runBlocking {
                ServiceLocator.hostSwitcher.saveHosts(arrayListOf(url))
                ServiceLocator.hostSwitcher.resetToFirstHost()
            }

            ServiceLocator.initErrorReporter.report("boom", "cache")

            // report returns at once; the POST is made in the background.
            val deadline = System.currentTimeMillis() + 10_000
            // Polls every 20 ms; if the deadline passes with no request, single() below throws, so
            // a lost report fails the test instead of hanging it.
            while (backend.requestsTo(StandInBackend.ERROR).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            val request = backend.requestsTo(StandInBackend.ERROR).single()
            val body = request.json()!!
            assertEquals("POST", request.method)
            assertEquals("boom", body["error_details"].asJsonObject["message"].asString)
            assertEquals("cache", body["error_details"].asJsonObject["fallback_strategy"].asString)
            assertEquals("app-key-errors", body["app"].asJsonObject["app_key"].asString)
            // The body carries the id of the session manager's current session, so reading it here
            // must give that same session.
            assertEquals(ServiceLocator.sessionManager.currentSession.id, body["session_id"].asString)
            assertTrue(body.has("device") && body.has("consent"))
        } finally {
            backend.stop()
        }
    }
}
