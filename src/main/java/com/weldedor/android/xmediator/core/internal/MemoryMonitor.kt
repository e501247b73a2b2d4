/*
 * Samples system memory while started, with PSS attached at a slower rate. start bumps the
 * generation, resets the counters, clears the buffer, registers trim callbacks and launches a loop
 * that samples once at once and then every 10 s. Trim callbacks add extra samples, at most one per
 * 10 s. captureSample reads memory outside the lock and checks the generation again before each
 * locked step. A sample that overlaps a stop or restart is dropped instead of reaching the new
 * run's buffer.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Collects memory samples into a bounded buffer while running. Samples triggered
 * by memory callbacks are throttled, and a generation counter drops samples that
 * belong to a previous run.
 */
internal class MemoryMonitor(
    private val application: Application,
    private val sampleBuffer: SynchronizedBuffer,
    dispatcherHolder: DispatcherProvider,
) : MemorySampler {
    private val interfaces =
        Interfaces(
            memoryReader = SystemMemoryReader(application),
            pssReader = MemoryUsageReader(),
        )

    /**
     * Example: samples at 0 s, 10 s and 20 s carry PSS only at 0 s, then at 30 s. A trim callback
     * 4 s after another trim callback is ignored.
     */
    private val timing =
        Timing(
            sampleIntervalMillis = 10_000L,
            callbackMinIntervalMillis = 10_000L,
            pssMinIntervalMillis = 30_000L,
            clock = ElapsedRealtimeClock.instance,
        )

    private val scope = CoroutineScope(dispatcherHolder.dispatcher.value + SupervisorJob())

    private val mutableState = MutableStateFlow(MemoryMonitorState.STOPPED)

    val state: StateFlow<MemoryMonitorState> = mutableState.asStateFlow()

    /**
     * Both start and stop increment this, so a sample captured for an earlier run no longer
     * matches and is discarded.
     */
    private var generation = 0

    private var collectJob: Job? = null

    private var startTimeMillis = 0L

    /**
     * Ids start at 1 on every start and go up by one per stored sample.
     */
    private var sampleCounter = 1L
    /**
     * Only trim callbacks read or set this, so periodic samples never throttle a callback sample.
     */
    private var lastSampleTimeMillis: Long? = null
    private var lastPssTimeMillis: Long? = null

    private val componentCallbacks = MemoryTrimCallbacks(this)

    // region Public API

    override fun start() {
        synchronized(this) {
            // Calling start while running does nothing, and calling it again after stop begins a
            // fresh run.
            if (mutableState.value == MemoryMonitorState.RUNNING) return
            val currentGeneration = ++generation

            startTimeMillis = timing.clock.invoke()
            sampleCounter = 1L
            lastSampleTimeMillis = null
            lastPssTimeMillis = null

            sampleBuffer.clear()
            // If registration fails, the monitor still runs, with periodic samples only.
            runCatching { application.registerComponentCallbacks(componentCallbacks) }

            collectJob =
                scope.launch {
                    PeriodicInitJob(this@MemoryMonitor, currentGeneration).invoke()
                }

            mutableState.value = MemoryMonitorState.RUNNING
        }
    }

    override fun stop() {
        synchronized(this) {
            if (mutableState.value == MemoryMonitorState.STOPPED) return
            // Incrementing before the cancel makes any capture already under way discard its
            // sample at its next generation check.
            generation++

            collectJob?.cancel()
            collectJob = null
            runCatching { application.unregisterComponentCallbacks(componentCallbacks) }
            mutableState.value = MemoryMonitorState.STOPPED
        }
    }

    // endregion

    // Samples requested by memory callbacks are skipped when the previous one is too recent.
    fun onTrimMemory(request: CacheRequest) {
        val currentGeneration =
            synchronized(this) {
                if (mutableState.value != MemoryMonitorState.RUNNING) return
                val now = timing.clock.invoke()
                val lastSample = lastSampleTimeMillis
                // Example: last trim sample at 5,000 ms and now at 12,000 ms gives 7,000 < 10,000,
                // so it is skipped. At 15,000 ms it proceeds.
                if (lastSample != null && now - lastSample < timing.callbackMinIntervalMillis) return
                lastSampleTimeMillis = now
                generation
            }

        // The generation is read under the lock before launching, so a callback that races a stop
        // produces no sample.
        scope.launch {
            captureSample(CacheEvent2.TRIM_MEMORY, currentGeneration, request)
        }
    }

    internal fun captureSample(
        sampleKind: CacheEvent2,
        generation: Int,
        request: CacheRequest,
    ) {
        runCatching {
            // The return exits captureSample itself; the synchronized and runCatching blocks are
            // inline.
            val sampleGeneration =
                synchronized(this) {
                    if (generation != this.generation) return
                    generation
                }

            val timestamp = timing.clock.invoke()
            val systemSnapshot = interfaces.memoryReader.snapshot()

            val shouldCapturePss = synchronized(this) {
                if (sampleGeneration != this.generation) return
                val lastPssTime = lastPssTimeMillis
                // The time is recorded before the read, so a failed PSS read still holds off the
                // next one for the full 30 s.
                val pssCanBeSampled = lastPssTime == null ||
                    timestamp - lastPssTime >= timing.pssMinIntervalMillis
                if (pssCanBeSampled) lastPssTimeMillis = timestamp
                pssCanBeSampled
            }

            // The PSS read happens outside the lock; a null value means either that it was skipped
            // or that the read failed.
            val pssUsage = if (shouldCapturePss) capturePss() else null

            synchronized(this) {
                if (sampleGeneration != this.generation) return
                val sample = MemorySample(
                    id = sampleCounter++,
                    uptimeMillis = timestamp - startTimeMillis,
                    event = sampleKind,
                    snapshot = systemSnapshot,
                    pss = pssUsage,
                    request = request,
                )
                // The counter increments only when the sample is stored, so dropped samples leave
                // no gaps in the ids.
                sampleBuffer.addSample(sample)
            }
        }.onFailure { error ->
            XMediatorLogger.debug(TAG) { "Failed to capture memory sample ($sampleKind): $error" }
        }
    }

    /**
     * Failures are logged and become null, so the caller still stores the sample without PSS.
     */
    private fun capturePss(): MemoryPssSnapshot? = runCatching {
        interfaces.pssReader.readMemoryUsage()
    }.onFailure { error ->
        XMediatorLogger.debug(TAG) { "Failed to capture PSS sample: $error" }
    }.getOrNull()

    // region Nested types

    private data class Interfaces(
        val memoryReader: Marker,
        val pssReader: MemoryReader,
    )

    private data class Timing(
        val sampleIntervalMillis: Long,
        val callbackMinIntervalMillis: Long,
        val pssMinIntervalMillis: Long,
        val clock: () -> Long,
    )

    private class PeriodicInitJob(
        private val source: MemoryMonitor,
        private val currentGeneration: Int,
    ) {
        suspend operator fun invoke() {
            // The first sample (INIT) is taken immediately on start, then one every
            // sampleIntervalMillis until the job is cancelled.
            var event = CacheEvent2.INIT
            // Cancelling the job from stop ends the loop at the delay. The capture itself does not
            // suspend, so the spacing is the interval plus capture time.
            while (currentCoroutineContext().isActive) {
                source.captureSample(event, currentGeneration, CacheRequest(null, null))
                event = CacheEvent2.PERIODIC
                delay(source.timing.sampleIntervalMillis)
            }
        }
    }

    private companion object {
        val TAG: Category = Category("SDK-MEMORY")
    }

    // endregion
}
