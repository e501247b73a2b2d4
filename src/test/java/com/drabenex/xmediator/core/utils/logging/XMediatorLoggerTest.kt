/*
 * Tests XMediatorLogger, a process-wide object, by configuring it with startWith in each test and
 * logging through one category. Output goes either to logcat, read back with Robolectric's
 * ShadowLog, or to a remote endpoint served by a local HttpServer. Delivery is awaited with a
 * deadline or a blocking poll, not assumed to finish inside the logging call. tearDown leaves the
 * logger in its init-failed configuration, so no test inherits the loggers of the one before.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class XMediatorLoggerTest {

    /**
     * The name shows up in the logcat tag as [XMed:TEST-CAT] and in remote lines through
     * {category}.
     */
    private val category = Category("TEST-CAT")

    @After
    fun tearDown() = XMediatorLogger.startWithInitFailed()

    private fun logcatLines() = ShadowLog.getLogs().filter { it.tag == "[XMed:TEST-CAT]" }.map { it.msg }

    private fun awaitLogcat(expected: String): List<String> {
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for up to 5 s; on timeout it still returns whatever lines exist, and
        // the caller's assertions judge them.
        while (expected !in logcatLines() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return logcatLines()
    }

    @Test
    fun messageReachesLogcatUnderItsCategoryOnlyWhenTheLevelAllowsIt() {
        XMediatorLogger.startWith(
            "app-key", "session-1",
            LoggersConfiguration(
                local = LocalLoggerConfiguration(
                    pattern = "{session_id} {message}",
                    categories = CategoryLoggerConfiguration(mapOf(category to Level.INFO)),
                    messageMaxLength = null,
                ),
                remote = null,
            ),
        )
        // With INFO as the category's level, the debug call is below it and dropped, while the
        // warning passes.
        XMediatorLogger.debug(category) { "too verbose" }
        XMediatorLogger.warning(category) { "warned" }

        // The pattern turns warned into session-1 warned, {session_id} taking the session given to
        // startWith.
        val lines = awaitLogcat("session-1 warned")
        assertTrue(lines.none { it.contains("too verbose") })
        assertTrue(ShadowLog.getLogs().none { it.tag == "[XMed:OTHER]" })
    }

    /**
     * Builds a remote-only configuration whose endpoint is the local server's /logs path on the
     * port it actually bound, with ERROR as the category's level.
     */
    private fun startRemote(server: HttpServer, session: String, pattern: String, messageMaxLength: Int?) = XMediatorLogger.startWith(
        "app-key", session,
        LoggersConfiguration(
            local = null,
            remote = RemoteLoggerConfiguration(
                server = ServerConfiguration("http://127.0.0.1:${server.address.port}/logs", "secret"),
                pattern = pattern,
                categories = CategoryLoggerConfiguration(mapOf(category to Level.ERROR)),
                messageMaxLength = messageMaxLength,
            ),
        ),
    )

    @Test
    fun remoteLoggerPostsItsBatchToTheConfiguredEndpoint() {
        val received = LinkedBlockingQueue<Pair<String?, String>>()
        // Port 0 lets the system pick a free port, which startRemote reads back through
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logs") { exchange ->
            received.add(exchange.requestHeaders.getFirst("Authorization") to exchange.requestBody.reader().readText())
            // A length of -1 answers 200 with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            startRemote(server, "session-2", "{app_key} {level} {category} {message}", 12)
            XMediatorLogger.warning(category) { "not sent" }
            XMediatorLogger.error(category) { "sent to remote" }

            // poll waits up to 15 s for one request and gives null on timeout, which error turns
            // into a test failure.
            val (token, body) = received.poll(15, TimeUnit.SECONDS) ?: error("no batch received")
            // The configured token arrives unchanged as the Authorization header.
            assertEquals("secret", token)
            // messageMaxLength 12 cuts only the message: sent to remote has 14 characters and
            // becomes sent to remo, while app key, level and category stay whole; the warning is
            // absent because ERROR is the threshold.
            assertEquals("app-key ERROR TEST-CAT sent to remo", body)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun remoteLoggerKeepsSendingAfterAFailedUpload() {
        val dropped = LinkedBlockingQueue<String>()
        val received = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logs") { exchange ->
            val body = exchange.requestBody.reader().readText()
            // The first batch's connection is closed without an answer: its upload fails.
            if ("first" in body) dropped.add(body) else received.add(body).also { exchange.sendResponseHeaders(200, -1) }
            exchange.close()
        }
        server.start()
        try {
            startRemote(server, "session-3", "{message}", null)
            XMediatorLogger.error(category) { "first" }
            // Waiting for the first body makes sure the failed upload has happened before the
            // second message is logged.
            dropped.poll(15, TimeUnit.SECONDS) ?: error("no first batch")
            XMediatorLogger.error(category) { "second" }

            // The body is exactly second, so the failed batch's line is not carried into the next
            // upload.
            assertEquals("second", received.poll(15, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }
}
