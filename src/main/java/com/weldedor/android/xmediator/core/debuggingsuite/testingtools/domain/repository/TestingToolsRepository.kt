/*
 * Supplies the whole list of testing tools in one call; each implementation decides what the list
 * holds and in what order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool

/** The testing tools of other mediators that the suite knows how to open. */
interface TestingToolsRepository {
    fun get(): List<TestingTool>
}
