/*
 * Checks that the health check collector built by ServiceLocator flags an adapter whose base SDK
 * was already running. The test supplies the application, turns the health_check toggle on and
 * resolves the gate. It then enables HealthCheck with the collector, and only then reports an init
 * start and its completion with two partners. The collector records its findings in the repository
 * in the background. The test polls the repository, idling the main looper, until both the
 * completion event and the issue are there. The @After method clears HealthCheck, the repository
 * and the toggles, since all three are process-wide.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck

import android.content.Context
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.InitPartner
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A network adapter whose base SDK the app already started itself. */
class AlreadyInitializedAdapter : DebuggingSuiteSupport {
    /**
     * Always reports its base SDK as initialized, so the collector treats this partner as started
     * outside XMediator.
     */
    override fun isBaseSdkInitialized(applicationContext: Context): Boolean = true
}

/**
 * The collector ServiceLocator builds reports an adapter initialized before XMediator; a partner
 * whose adapter class is missing counts as not initialized, so it yields no issue.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the collector builds ServiceLocator's consent store, which would keep this
// test's Application for the tests after it.
@Config(instrumentedPackages = ["healthcheckcollectortest"])
class HealthCheckCollectorTest {
    @After
    fun reset() {
        HealthCheck.clear()
        ServiceLocator.healthCheckRepository.clear()
        XMediatorToggles.setToggles(emptySet())
    }

    @Test
    fun aPartnerWithAMissingAdapterClassIsNotReportedAsExternallyInitialized() {
        // Set first, since the gate resolver and the collector below work from ServiceLocator's
        // application.
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        XMediatorToggles.setToggles(setOf("health_check"))
        // The steps ConfigRepository takes: resolve the gate (test init settings), then enable.
        ServiceLocator.healthCheckGateResolver.resolve(RuntimeEnvironment.getApplication(), false, true)
        HealthCheck.enable(ServiceLocator.healthCheckCollector)

        // Start comes before completion, the order in which an init reports them.
        HealthCheck.initStarted(SdkInterface.Simplified, InitSettings(), "app-key")
        // The first partner's class cannot be loaded; the second is the adapter above.
        HealthCheck.initCompleted(
            SdkInterface.Simplified,
            listOf(
                InitPartner("com.example.missing.MissingAdapter", "fairbid", mapOf("med_key" to "fairbid")),
                InitPartner(AlreadyInitializedAdapter::class.java.name, "max", mapOf("med_key" to "MAX")),
            ),
        )

        val repository = ServiceLocator.healthCheckRepository
        // A 5 s real-time bound. If it passes, getValue below throws instead of the loop hanging.
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline &&
            !(repository.getEvents().any { it is InitCompletedEvent } && "adapter_externally_initialized" in repository.getIssues())
        ) {
            // Runs the main-thread work the collector posted, then gives background work a moment.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // getValue throws when the issue is absent, failing the test.
        val issue = repository.issuesState.value.getValue("adapter_externally_initialized")
        // Only the second partner is listed; the partner with the missing class adds no evidence.
        assertEquals(listOf("max"), issue.evidence.map { it.info["adapter"] })
    }
}
