/*
 * Returns the testing tools to show: those from TestingToolsRepository whose adapter class names
 * match a partner reported by X3MNetworkRepository and whose classes can actually be loaded.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

internal class TestingToolsService(
    private val networksRepository: X3MNetworkRepository,
    private val toolsRepository: TestingToolsRepository,
) {

    fun fetchTestingTools(): List<TestingTool> {
        val startedPartners = networksRepository.getPartners().map { it.classname }

        val toolsFilteredByStartedNetworks = toolsRepository.get().filter { tool ->
            tool.classnames.any { className -> startedPartners.contains(className) }
        }

        // Matching a partner's classname is not enough; isAvailable also requires one of the
        // tool's classes to load.
        return toolsFilteredByStartedNetworks.filter { it.isAvailable() }
    }
}
