/*
 * Runs the SDK against a StandInBackend and checks crash and ANR reporting end to end. A kept
 * report is a JSON file in the cache directory's xmediator-errors folder. At init the SDK sends
 * these files, together with native crashes from the system's exit records, to the error endpoint
 * and deletes the files it sent. Uncaught exceptions are kept as reports attributed to a network
 * by stack frame and are then passed to the handler installed before the SDK. The shadow below
 * lets a test make the system list the process as not responding.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import java.io.File

/** The system service's not-responding list, which the device fills when the main thread is blocked past its threshold. */
@Implements(ActivityManager::class)
class NotRespondingActivityManager : ShadowActivityManager() {
    @Implementation
    protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo>? = notResponding?.let { listOf(it) }

    companion object {
        /**
         * Set and cleared inside a main-looper message and possibly read from another thread while
         * that message blocks, so the write must be visible across threads.
         */
        @Volatile
        var notResponding: ActivityManager.ProcessErrorStateInfo? = null
    }
}

/**
 * Crash and ANR reports from the program's start: kept when they happen, sent to `xmediator/error`
 * at the next init, with the native crashes of the system's exit records.
 */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Captured when the test instance is built, before the SDK installs its own handler, and put
     * back after each test.
     */
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val reportsDir by lazy { File(activity.cacheDir, "xmediator-errors") }

    private fun start() = assertTrue(StandInSdk.startKnownApp(backend, activity))

    /**
     * orEmpty covers a folder that does not exist yet, where listFiles returns null.
     */
    private fun keptReports() = reportsDir.listFiles().orEmpty().map { JSONObject(it.readText()) }

    @After
    fun restore() {
        backend.stop()
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.crash.uncaught"])
    fun aKeptReportIsSentAtInitAndAnAdapterCrashIsKeptAsThatNetworksAfterThePreviousHandlerRuns() {
        // A crash kept by the previous run.
        reportsDir.mkdirs()
        File(reportsDir, "error-old-1.json").writeText("""{"id":"old-1","type":"crash","timestamp_seconds":1700000000,"component":"unity","message":"old crash"}""")
        // A native crash of an earlier run, in the system's exit records.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setDescription("SIGSEGV").setTimestamp(1_700_000_000_000L).build()
        )
        val seenByPrevious = mutableListOf<Throwable>()
        // Installed before start so the SDK's handler has a previous handler to pass crashes on
        // to; the list records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seenByPrevious += e }

        start()
        // Sending is asynchronous, so the wait covers both reports arriving and the sent file
        // being deleted.
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.ERROR).size == 2 && !File(reportsDir, "error-old-1.json").exists() }
        // Sorted by message for a fixed order; uppercase SIGSEGV sorts before old crash.
        val sent = backend.requestsTo(StandInBackend.ERROR).map { it.json()!!["error_details"].asJsonObject }.sortedBy { it["message"].asString }
        assertEquals(listOf("SIGSEGV", "old crash"), sent.map { it["message"].asString })
        // The exit record is reported with component native, while the kept file keeps its own
        // unity.
        assertEquals(listOf("native", "unity"), sent.map { it["component"].asString })
        assertFalse(File(reportsDir, "error-old-1.json").exists())

        // An exception thrown inside the Unity SDK's package reaches no handler of its thread.
        val crash = IllegalStateException("unity failed")
        // The prepended com.unity3d.ads frame is what attributes the crash to unity; join makes
        // the handler finish before the checks.
        crash.stackTrace = arrayOf(StackTraceElement("com.unity3d.ads.UnityAds", "show", "UnityAds.kt", 42)) + crash.stackTrace
        Thread { throw crash }.apply { start(); join() }

        assertSame(crash, seenByPrevious.single())
        val kept = keptReports().single()
        assertEquals("crash", kept.getString("type"))
        assertEquals("unity", kept.getString("component"))
        assertEquals("unity failed", kept.getString("message"))
        assertTrue(kept.getString("stacktrace").startsWith("com.unity3d.ads.UnityAds.show"))

        // With detailed crash reports on, the network is found in the cause chain (the outer frames
        // name none) and the report describes the outer throwable, with its thread and a formatted trace.
        reportsDir.listFiles()!!.forEach { it.delete() }
        // The toggle is on only while the thread runs and is reset after join, before the checks.
        XMediatorToggles.setInternalToggles(setOf("detailed_crash_report"))
        val wrapper = RuntimeException("wrapped", crash)
        wrapper.stackTrace = arrayOf(StackTraceElement("java.lang.Thread", "run", "Thread.java", 1))
        Thread({ throw wrapper }, "adapter-thread").apply { start(); join() }
        XMediatorToggles.setInternalToggles(emptySet())

        val detailed = keptReports().single()
        assertEquals("unity", detailed.getString("component"))
        // The message is the wrapper's toString, class name then message, not the cause's.
        assertEquals("java.lang.RuntimeException: wrapped", detailed.getString("message"))
        assertEquals("adapter-thread", detailed.getString("thread_name"))
        assertTrue("detailed_crash_report" in detailed.getJSONArray("toggles").toString())
        assertTrue(detailed.getString("stacktrace").contains("Caused by: java.lang.IllegalStateException: unity failed"))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.crash.untracked"])
    fun withErrorTrackingDisabledNoKeptReportIsSentAndACrashIsNotKept() {
        reportsDir.mkdirs()
        File(reportsDir, "error-old-1.json").writeText("""{"id":"old-1","type":"crash","timestamp_seconds":1700000000,"component":"unity","message":"old crash"}""")
        val seenByPrevious = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seenByPrevious += e }

        StandInSdk.pointAt(backend, activity.application)
        // This app key's answer turns error tracking off: the kept file stays, nothing is posted
        // to the error endpoint, and the crash still reaches the previous handler without a new
        // file.
        assertTrue(StandInSdk.startWith(activity, "app-key-untracked-errors") is InitResult.Success)
        val crash = IllegalStateException("app failed")
        Thread { throw crash }.apply { start(); join() }

        assertSame(crash, seenByPrevious.single())
        assertEquals(listOf("old-1"), keptReports().map { it.getString("id") })
        assertTrue(backend.requestsTo(StandInBackend.ERROR).isEmpty())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.crash.anr"], shadows = [NotRespondingActivityManager::class])
    fun aMainThreadBlockedUntilTheSystemSaysNotRespondingIsKeptAsAnAnr() {
        start()
        // The app comes to the foreground, where the tracker polls.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        shadowOf(Looper.getMainLooper()).idle()

        // A message blocks the main looper past the threshold, so the system lists the app as not responding.
        Handler(Looper.getMainLooper()).post {
            NotRespondingActivityManager.notResponding = ActivityManager.ProcessErrorStateInfo().apply {
                condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                // The entry carries this process's uid, so it matches the running app.
                uid = Process.myUid()
                shortMsg = "Input dispatching timed out"
            }
            // While the main thread sleeps here, only a check from another thread can see the
            // listing, which is cleared before the message ends; the kept trace is the main
            // thread's at that moment, so it shows Thread.sleep.
            Thread.sleep(1_500)
            NotRespondingActivityManager.notResponding = null
        }
        StandInSdk.awaitMain { keptReports().isNotEmpty() }

        val kept = keptReports().single()
        assertEquals("anr", kept.getString("type"))
        assertEquals("Input dispatching timed out", kept.getString("message"))
        assertTrue(kept.getString("stacktrace"), kept.getString("stacktrace").contains("java.lang.Thread.sleep"))
    }
}
