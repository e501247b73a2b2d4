/*
 * Starts the known app against a StandInBackend and reads the device block of the recorded init
 * request. It then makes Robolectric's ConnectivityManager report a connected Wi-Fi network to
 * every registered callback and checks the device block of the next waterfall request. The order
 * matters: the init request goes out before any callback fires, so it shows the state before a
 * network report.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** The device block of requests carries the connection type the default network's callback reported. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.connection.type"])
class ConnectionTypeRequestTest {

    @Test
    fun theWaterfallRequestCarriesTheConnectionTypeOfTheDefaultNetwork() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            assertTrue(StandInSdk.startKnownApp(backend, activity))
            // Before the default network reports, the init request says the connection is unavailable.
            val initDevice = backend.requestsTo(StandInBackend.INIT).first().json()!!["device"].asJsonObject
            assertEquals("UNAVAILABLE", initDevice["connection_type"].asString)

            // The device's default network, a Wi-Fi one, reports its capabilities to the registered callbacks.
            val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
            // The Wi-Fi type is set on the active network info; the capabilities object passed to
            // the callbacks below is empty.
            connectivity.setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            )
            val network = activity.getSystemService(ConnectivityManager::class.java).activeNetwork!!
            // Each callback is invoked by hand with the active network, which must be non-null
            // once the network info is set.
            connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance()) }

            XMediatorAds.interstitial.load("interstitial-1")
            StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).isNotEmpty() }
            val device = backend.requestsTo(StandInBackend.WATERFALL).single().json()!!["device"].asJsonObject
            assertEquals("wifi", device["connection_type"].asString)
        } finally {
            // Stops the server even when an assertion fails.
            backend.stop()
        }
    }
}
