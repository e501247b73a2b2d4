package com.weldedor.example

import android.os.Looper
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the example host under Robolectric against the stand-in backend (README: `mvn -B -Pexample test`). */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        val backend = StandInBackend()
        val url = backend.start()
        // The stored base URL is the setting that points the SDK at this machine.
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        runBlocking {
            ServiceLocator.hostRepository.saveHosts(arrayListOf(url))
            ServiceLocator.hostRepository.saveCurrentHost(url)
        }
        println("Stand-in backend at $url")

        Robolectric.buildActivity(ExampleActivity::class.java).setup()

        val deadline = System.currentTimeMillis() + 20_000
        while (!XMediatorAds.isInitialized() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
        assertTrue(XMediatorAds.isInitialized())
    }
}
