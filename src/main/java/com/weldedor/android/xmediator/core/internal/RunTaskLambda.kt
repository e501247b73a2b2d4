/*
 * Wraps a task so it can be run through a suspending invoke call.
 */
package com.weldedor.android.xmediator.core.internal

internal class RunTaskLambda(
    private val task: Task,
) {
    suspend operator fun invoke() {
        task.run()
    }
}
