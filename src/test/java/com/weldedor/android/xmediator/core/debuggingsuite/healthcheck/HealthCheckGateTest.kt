/*
 * Checks that HealthCheck holds isInitializedChecked calls made before the gate is applied, and
 * passes them to the collector only when the gate resolves to Enabled. Each test sets the
 * XMediatorToggles and makes a call. It then runs resolveGateAndApply, which resolves the
 * ServiceLocator's gate and enables or disables HealthCheck according to its state. The anonymous
 * collector appends every result it receives to recorded. The After step clears HealthCheck and
 * the toggles, because both are process-wide and would otherwise carry into the next test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.NoOpHealthCheckCollector
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The gate the init job resolves decides whether SDK calls reach the health check collector. */
@RunWith(RobolectricTestRunner::class)
class HealthCheckGateTest {
    private val recorded = mutableListOf<Boolean>()
    /**
     * Every collector method delegates to NoOpHealthCheckCollector except isInitializedChecked, so
     * only that call's results are captured, in arrival order.
     */
    private val collector = object : HealthCheckCollector by NoOpHealthCheckCollector {
        override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {
            recorded += result
        }
    }

    @After
    fun reset() {
        HealthCheck.clear()
        XMediatorToggles.setToggles(emptySet())
    }

    /** The same steps ConfigRepository takes once init is done. */
    private fun resolveGateAndApply(): HealthCheckGateState {
        val resolver = ServiceLocator.healthCheckGateResolver
        resolver.resolve(RuntimeEnvironment.getApplication(), false, true)
        // HealthCheck is enabled with the recording collector only on Enabled; every other state
        // disables it, which the second test depends on.
        if (resolver.gateState.value is HealthCheckGateState.Enabled) HealthCheck.enable(collector) else HealthCheck.disable()
        return resolver.gateState.value
    }

    @Test
    fun callsMadeBeforeTheGateAreReplayedWhenItOpens() {
        XMediatorToggles.setToggles(setOf("health_check"))
        HealthCheck.isInitializedChecked(SdkInterface.Simplified, false)

        assertTrue(resolveGateAndApply() is HealthCheckGateState.Enabled)
        HealthCheck.isInitializedChecked(SdkInterface.Simplified, true)

        // The false was made before the collector existed, so seeing it first, ahead of the later
        // true, shows the early call was replayed in order.
        assertEquals(listOf(false, true), recorded)
    }

    @Test
    fun withoutTheHealthCheckToggleCallsAreDropped() {
        HealthCheck.isInitializedChecked(SdkInterface.Simplified, false)

        assertEquals(HealthCheckGateState.Disabled, resolveGateAndApply())
        // The test expects that once the gate has disabled HealthCheck, a direct enable lets
        // neither the dropped call nor the call after it reach the collector.
        HealthCheck.enable(collector)
        HealthCheck.isInitializedChecked(SdkInterface.Simplified, true)

        assertEquals(emptyList<Boolean>(), recorded)
    }
}
