/*
 * A thin action that delegates to ABTestService.removeForcedGroup, which runs the removal on the
 * service's dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/** Drops the group the developer forced for one AB test, so the next session gets its own. */
internal class ResetABTestGroup(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int) = abTestService.removeForcedGroup(abTestId)
}
