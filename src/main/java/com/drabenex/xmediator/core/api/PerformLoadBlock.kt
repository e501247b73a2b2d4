/*
 * Wraps a suspending call to Native.performLoad as a runnable block.
 */
package com.drabenex.xmediator.core.api

private class PerformLoadBlock(private val owner: Native) {
    suspend fun run() {
        owner.performLoad()
    }
}
