/*
 * Fronts ABTestRepository. Reads go straight to it, writes run on the provider's dispatcher, and
 * getDebugging turns the forced groups into the Debugging block.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.withContext

/**
 * AB tests of the debugging suite: the known tests, the groups forced by the developer, and the
 * [Debugging] block that asks the backend to serve a forced group.
 */
internal class ABTestService(
    private val repository: ABTestRepository,
    private val dispatchers: DispatcherProvider,
) {
    fun getForcedGroups(): Map<String, String>? = repository.getForcedGroups()

    fun getABTest(id: Int): ABTest? = repository.list().firstOrNull { it.id == id }

    fun list(): List<ABTest> = repository.list()

    suspend fun forceGroup(abTestId: Int, group: String) {
        // Each write runs under dispatchers.dispatcher.value, whichever thread the caller is on.
        withContext(dispatchers.dispatcher.value) { repository.saveForceGroup(abTestId, group) }
    }

    suspend fun save(abTests: List<ABTest>) {
        withContext(dispatchers.dispatcher.value) { repository.save(abTests) }
    }

    suspend fun removeForcedGroup(abTestId: Int) {
        withContext(dispatchers.dispatcher.value) { repository.removeForcedGroup(abTestId) }
    }

    /** Null while no group is forced; otherwise one target per forced test. */
    fun getDebugging(): Debugging? {
        // A null map and an empty map both yield null.
        val forcedGroups = getForcedGroups()?.takeIf { it.isNotEmpty() } ?: return null
        // Keys that do not parse as integers are skipped. For example, {"12": "B", "x": "A"} gives
        // only TargetAB(12, "B"); if no key parses, a block with an empty target list is still
        // returned.
        val targets = forcedGroups.mapNotNull { (id, group) -> id.toIntOrNull()?.let { TargetAB(it, group) } }
        return Debugging(targetedABs = targets, excludeEps = true)
    }
}
