/*
 * Holds a fixed catalogue of four testing tools.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository

/** Every tool the suite can open: MAX, FairBid, LevelPlay and Google. */
internal class DefaultTestingToolsRepository : TestingToolsRepository {
    /**
     * Returns a new list on every call, always with these four entries in this order.
     */
    override fun get(): List<TestingTool> = listOf(
        TestingTool.MaxTestingTool,
        TestingTool.FairBidTestingTool,
        TestingTool.LevelPlayTestingTool,
        TestingTool.GoogleTestingTool,
    )
}
