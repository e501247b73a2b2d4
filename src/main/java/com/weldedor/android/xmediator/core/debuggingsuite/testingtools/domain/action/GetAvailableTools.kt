/*
 * Passes the testing tools service's list through unchanged; the testing tools screen calls it to
 * build its buttons.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService

/** The testing tools whose mediator the app started and whose adapter is present. */
internal class GetAvailableTools(private val testingToolsService: TestingToolsService) {
    fun execute(): List<TestingTool> = testingToolsService.fetchTestingTools()
}
