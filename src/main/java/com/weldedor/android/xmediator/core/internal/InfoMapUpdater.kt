/*
 * Updates the delegate's connectionStates by dropping every key in the set, then adding or
 * overwriting each infoMap entry.
 */
package com.weldedor.android.xmediator.core.internal

internal class InfoMapUpdater(private val delegate: NetworkProviderService) :
    (Map<String, Any?>, Set<String>) -> Unit {
    override fun invoke(
        infoMap: Map<String, Any?>,
        set: Set<String>
    ) {
        delegate.connectionStates = delegate.connectionStates - set + infoMap
    }
}
