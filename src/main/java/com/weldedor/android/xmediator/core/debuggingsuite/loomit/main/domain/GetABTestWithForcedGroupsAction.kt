/*
 * Builds the debug menu's view of the forced A/B test. After a fixed 500 ms wait, it takes the
 * first forced id-to-group entry from the service, loads that test, and picks the matching group
 * so its mediators can be shown. Every missing piece ends in null: no forced groups, a non-numeric
 * id, an unknown test or an unknown group.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.delay

internal class GetABTestWithForcedGroupsAction(private val abTestService: ABTestService) {

    suspend fun execute(): ForcedABTestUI? {
        delay(500)
        // A null map from the service is handled like an empty one, so both lead to a null result.
        val forcedABTestGroups = abTestService.getForcedGroups() ?: hashMapOf()
        if (forcedABTestGroups.isEmpty()) {
            return null
        }

        // Keys are string ids; a non-numeric key yields null.
        val (abTestId, abTestGroup) = forcedABTestGroups.entries.first()
        val abTestWithAllGroups =
            abTestService.getABTest(abTestId.toIntOrNull() ?: return null) ?: return null

        // Group names match case-insensitively; yields null if the forced group
        // is missing from the test.
        val abTestGroupWithMediators = abTestWithAllGroups.groups.firstOrNull {
            it.name.lowercase() == abTestGroup.lowercase()
        } ?: return null

        return ForcedABTestUI(
            abTestId = abTestId.toInt(),
            group = abTestGroup,
            mediators = abTestGroupWithMediators.mediators,
        )
    }
}
