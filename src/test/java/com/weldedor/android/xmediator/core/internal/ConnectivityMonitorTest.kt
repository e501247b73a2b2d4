/*
 * Drives the connectivity monitor from ServiceLocator through Robolectric's ConnectivityManager
 * shadow. With no default network it reports disconnected, and awaitConnected times out with
 * false. Once a validated network's capabilities are delivered, the wait returns true and
 * isConnected stays true. initialize runs after the default network has been set inactive.
 */
package com.weldedor.android.xmediator.core.internal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The init flow's connectivity monitor follows the ConnectivityManager network callback. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityMonitorTest {
    @Test
    fun awaitConnectedTimesOutOfflineAndReturnsOnceANetworkIsValidated() {
        val application = RuntimeEnvironment.getApplication()
        val connectivityManager = shadowOf(application.getSystemService(ConnectivityManager::class.java))
        connectivityManager.setDefaultNetworkActive(false)
        val monitor = ServiceLocator.connectivityStateManager
        monitor.initialize(application)

        assertFalse(monitor.isConnected)
        // With no network, the 100 ms wait ends in false instead of blocking.
        assertFalse(runBlocking { monitor.awaitConnected(100.milliseconds) })

        runBlocking {
            // The wait runs on a Default thread while this thread idles the main looper, where the
            // callback is delivered.
            val connected = async(Dispatchers.Default) { monitor.awaitConnected(5.seconds) }
            // A validated internet network with the capabilities a default NetworkRequest asks for.
            val capabilities = ShadowNetworkCapabilities.newInstance()
            listOf(
                NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
            ).forEach { shadowOf(capabilities).addCapability(it) }
            connectivityManager.setNetworkCapabilities(ShadowNetwork.newInstance(1), capabilities)
            // Idling runs the callback posted for the new capabilities, which completes the
            // pending wait well inside its 5 s.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(connected.await())
        }
        assertTrue(monitor.isConnected)
    }
}
