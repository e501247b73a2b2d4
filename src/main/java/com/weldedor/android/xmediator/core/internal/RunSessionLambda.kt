/*
 * Runs a new AwaitFirstTrueCoroutine built from the session's owner and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

internal class RunSessionLambda(private val session: AwaitFirstTrueCoroutine) {
    suspend fun run(): Any? {
        return AwaitFirstTrueCoroutine(this.session.owner).run()
    }
}
