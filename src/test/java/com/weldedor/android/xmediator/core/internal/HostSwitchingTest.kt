/*
 * Drives host failover through ServiceLocator. Hosts are saved in the host repository, a refused
 * call goes through okHttpClient, and the current host that HostSupplier reports moves to the next
 * saved host. The first test binds a free port and closes it so calls to it are refused. It serves
 * the next host from a JDK HttpServer that records request paths, polls until the host changes,
 * then retries. The second test checks that with an empty host list, switching and resetting leave
 * the current host unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.HostSupplier
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostSwitchingTest {

    @Test
    fun aFailingHostSwitchesToTheNextAndTheRetriedCallReachesIt() {
        val loopback = InetAddress.getLoopbackAddress()
        // A port nobody listens on: calls to it are refused.
        val downHost = ServerSocket(0, 0, loopback).use { "http://127.0.0.1:${it.localPort}" }
        val paths = mutableListOf<String>()
        // Answers every path with 200 and the two-byte body {}; the declared length of 2 matches
        // the bytes written.
        val next = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
            createContext("/") { exchange ->
                paths += exchange.requestURI.path
                exchange.sendResponseHeaders(200, 2)
                exchange.responseBody.use { it.write("{}".toByteArray()) }
            }
            start()
        }
        val nextHost = "http://127.0.0.1:${next.address.port}"
        try {
            ServiceLocator.application = RuntimeEnvironment.getApplication()
            ServiceLocator.appKey = "app-key-known"
            runBlocking {
                ServiceLocator.hostRepository.saveHosts(arrayListOf(downHost, nextHost))
                ServiceLocator.hostRepository.saveCurrentHost(downHost)
            }
            // Read only for its side effect, before the first call is made; the value is unused.
            ServiceLocator.interceptorsSetup
            val call = {
                val request = Request.Builder().url(HostSupplier.getHost() + "xmediator/init").post("{}".toRequestBody()).build()
                ServiceLocator.okHttpClient.newCall(request).execute().use { it.code }
            }

            // The current host comes back with a trailing slash, so paths are appended without a
            // leading one.
            assertEquals("$downHost/", HostSupplier.getHost())
            assertThrows(IOException::class.java) { call() }
            // The failure starts a ping in the background; a failed ping moves to the next host.
            val deadline = System.currentTimeMillis() + 10_000
            while (HostSupplier.getHost() == "$downHost/" && System.currentTimeMillis() < deadline) Thread.sleep(20)

            assertEquals("$nextHost/", HostSupplier.getHost())
            assertEquals(200, call())
            // Exactly one recorded path: the retried call is the only request that reached the
            // next host.
            assertEquals(listOf("/xmediator/init"), paths)
        } finally {
            next.stop(0)
        }
    }

    @Test
    fun anEmptyHostListLeavesTheCurrentHostInPlace() {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        // A fresh switcher over the shared repository, so this test does not depend on
        // ServiceLocator's own switcher.
        val switcher = HostSwitcher(ServiceLocator.hostRepository)
        val host = switcher.getCurrentHost()
        runBlocking {
            switcher.saveHosts(arrayListOf())
            switcher.switchHost(host)
            switcher.resetToFirstHost()
        }
        assertEquals(host, switcher.getCurrentHost())
    }
}
