/*
 * The storage contract for AB tests and forced groups. Group maps are keyed by the test id as a
 * string, and null means nothing is stored.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest

/** Stores the AB tests of the suite's init response and the groups the developer forced. */
internal interface ABTestRepository {
    fun list(): List<ABTest>
    suspend fun save(abTests: List<ABTest>)
    /**
     * Records one forced group per test id; ABTestService.getDebugging later reads these back as
     * targets.
     */
    suspend fun saveForceGroup(abTestId: Int, userGroup: String)
    suspend fun removeForcedGroup(abTestId: Int)
    fun getDefaultGroups(): Map<String, String>?
    fun getForcedGroups(): Map<String, String>?
}
