/*
 * Builds one NativeWrapper per placement. Each wrapper gets its own retry scheduler, and all of
 * them share one event notifier. Each scheduler wraps a PausableTaskScheduler that uses the given
 * connectivity gate, with the default backoff.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.PausableTaskScheduler
import com.weldedor.android.xmediator.core.internal.PlaceholderHandler
import com.weldedor.android.xmediator.core.internal.RetryScheduler
import com.weldedor.android.xmediator.core.internal.SdkInitializer2
import com.weldedor.android.xmediator.core.internal.UuidGenerator
import java.util.UUID

class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val uuidGenerator: UuidGenerator = PlaceholderHandler(),
    private val connectivityGate: SdkInitializer2
) {

    fun create(placementId: String): NativeWrapper {
        val exponential = EventDefaults.defaultBackoff
        // A new random id for each call, so wrappers never share a retry scheduler, even for the
        // same placement.
        val retrySchedulerID = toIdString(UUID.randomUUID())

        val pausableTaskScheduler = PausableTaskScheduler(
            namePrefix = "Native-SI-Retry",
            retryID = retrySchedulerID,
            connectivityGate = connectivityGate
        )

        val retryScheduler = RetryScheduler(exponential, pausableTaskScheduler)

        // Returns the wrapper unloaded; the caller must call load() on it.
        return NativeWrapper(eventNotifier, placementId, retryScheduler)
    }
}
