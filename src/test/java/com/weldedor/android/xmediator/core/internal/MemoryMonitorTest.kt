/*
 * Checks the memory monitor that DeveloperSettingsHelper toggles. The monitor should fill
 * ServiceLocator.memorySampleBuffer, and a MemoryInspectorViewModel polling that buffer and the
 * monitor's state should show the results. The test fixes device memory to 4 GiB total and 1 GiB
 * available, enables the monitor and sends trim callbacks through the application. It then
 * disables the monitor and checks that a later trim adds no samples. awaitState polls the state
 * for up to five seconds and returns the last state even on timeout, so each caller checks the
 * condition again.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation.MemoryInspectorState
import com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation.MemoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation.MemoryTrimMarker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The memory monitor, switched from the developer settings, records what the memory inspector shows. */
@RunWith(RobolectricTestRunner::class)
class MemoryMonitorTest {
    private fun awaitState(viewModel: MemoryInspectorViewModel, condition: (MemoryInspectorState) -> Boolean): MemoryInspectorState {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition(viewModel.state.value) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return viewModel.state.value
    }

    @Test
    fun trimCallbackRecordsASampleUntilTheMonitorStops() {
        val application = RuntimeEnvironment.getApplication()
        ServiceLocator.application = application
        // 4 shl 30 is 4 GiB and 1 shl 30 is 1 GiB, so the inspector shows 4096 MB total and 1/4,
        // that is 25.0 percent, available.
        val deviceMemory = ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 }
        shadowOf(application.getSystemService(ActivityManager::class.java)).setMemoryInfo(deviceMemory)
        // A scope owned by the test; it is cancelled in finally, together with onCleared, so
        // polling stops.
        val scope = CoroutineScope(Dispatchers.Default)
        val viewModel = MemoryInspectorViewModel(ServiceLocator.memorySampleBuffer, ServiceLocator.memoryMonitor.state, scope)
        viewModel.startPolling()
        try {
            DeveloperSettingsHelper.setMemoryMonitorEnabled(true)
            // The first periodic sample is taken at once.
            assertTrue(awaitState(viewModel) { it.sampleCount >= 1 }.sampleCount >= 1)

            // Sent straight to the application; the state then shows one trim marker labelled
            // RUNNING_LOW.
            application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
            val running = awaitState(viewModel) { it.trimCount == 1 }
            assertEquals(false, running.disabled)
            assertEquals(listOf("RUNNING_LOW"), running.trimMarkers.map(MemoryTrimMarker::label))
            assertEquals(4096L to 25.0, running.sysTotalRam to running.sysAvailPercent)
            // 4096 MB of total RAM falls in the high tier.
            assertEquals("high", running.deviceRamTier)

            DeveloperSettingsHelper.setMemoryMonitorEnabled(false)
            // Read with no wait: disabling has already moved the monitor to STOPPED.
            assertEquals(MemoryMonitorState.STOPPED, ServiceLocator.memoryMonitor.state.value)
            val samples = ServiceLocator.memorySampleBuffer.readAll().size
            application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            // A fixed pause gives any late sample time to appear; the count must stay the same.
            Thread.sleep(200)
            assertEquals(samples, ServiceLocator.memorySampleBuffer.readAll().size)
            assertTrue(awaitState(viewModel) { it.disabled }.disabled)
        } finally {
            viewModel.onCleared()
            scope.cancel()
        }
    }
}
