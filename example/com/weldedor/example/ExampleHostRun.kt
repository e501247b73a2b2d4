/*
 * Runs ExampleActivity under Robolectric against a local StandInBackend and checks which
 * placements finished. Each test starts the backend, points the SDK's host repository at it and
 * builds the activity. It then alternates main-looper idling with real sleeps until the activity's
 * companion sets show the expected placements or 20 seconds pass. Finally it stops the backend and
 * compares the sets.
 */
package com.weldedor.example

import android.content.Intent
import android.os.Looper
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the example host under Robolectric against the stand-in backend (README: `mvn -B -Pexample test`). */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        val backend = startBackend()
        Robolectric.buildActivity(ExampleActivity::class.java).setup()

        val deadline = System.currentTimeMillis() + 20_000
        // Idling runs the main-thread tasks posted so far, and the sleep gives work off the main
        // thread real time. The loop exits once both fullscreen placements are dismissed and a
        // banner has counted an impression.
        while ((ExampleActivity.dismissed.size < 2 || ExampleActivity.bannersShown.isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        backend.stop()
        assertTrue(XMediatorAds.isInitialized())
        // This is exact equality, so a missing or extra placement fails; for example, only
        // interstitial-1 dismissed by the deadline fails the test.
        assertEquals(setOf(ExampleActivity.INTERSTITIAL, ExampleActivity.REWARDED), ExampleActivity.dismissed)
        assertEquals(setOf(ExampleActivity.BANNER), ExampleActivity.bannersShown)
    }

    /** The same host with the AppLovin app key, whose native placement MAX postbid serves. */
    @Test
    @Config(instrumentedPackages = ["sandbox.example.native"])
    fun runWithTheAppLovinAppKey() {
        val backend = startBackend()
        // The key travels as the intent extra that the activity reads in onCreate.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java).putExtra(ExampleActivity.APP_KEY, "app-key-applovin")
        Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()

        val deadline = System.currentTimeMillis() + 20_000
        while (ExampleActivity.nativesShown.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        backend.stop()
        assertEquals(setOf(ExampleActivity.NATIVE), ExampleActivity.nativesShown)
    }

    private fun startBackend(): StandInBackend {
        val backend = StandInBackend()
        val url = backend.start()
        // The stored base URL is the setting that points the SDK at this machine.
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        // runBlocking finishes both saves before the activity is built, so the SDK's first
        // requests see this backend's URL as the current host.
        runBlocking {
            ServiceLocator.hostRepository.saveHosts(arrayListOf(url))
            ServiceLocator.hostRepository.saveCurrentHost(url)
        }
        println("Stand-in backend at $url")
        return backend
    }
}
