/*
 * Suspends until the ConnectedFlow built from the monitor's connected state emits its first value,
 * then returns true.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.first

internal class AwaitFirstTrueCoroutine(private val owner: ConnectivityMonitor) {
    suspend operator fun invoke(): Boolean {
        ConnectedFlow(owner.connectedState).first()
        return true
    }
}
