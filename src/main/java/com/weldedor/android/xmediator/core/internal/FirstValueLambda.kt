/*
 * Reads the first snapshot from the owner's data store flow, or null if the flow completes without
 * emitting.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.firstOrNull

internal class FirstValueLambda(private val owner: HostRepository) {

    suspend operator fun invoke(): AppConfigSnapshot? =
        owner.dataStore.data.toValueFlow().firstOrNull()
}
