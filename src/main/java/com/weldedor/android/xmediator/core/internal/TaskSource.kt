/*
 * Contract with one non-null and one nullable suspend result, plus a non-suspending readiness
 * check.
 */
package com.weldedor.android.xmediator.core.internal

internal interface TaskSource {
    suspend fun execute(): Any
    suspend fun executeLambda(): Any?
    fun isReady(): Boolean
}
