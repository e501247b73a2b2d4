/*
 * A TaskSource that is never ready and whose execute methods do nothing.
 */
package com.weldedor.android.xmediator.core.internal

class NoOpSuspendAction : TaskSource {

    override fun isReady(): Boolean {
        return false
    }

    override suspend fun execute() {
    }

    override suspend fun executeLambda() {
    }
}
