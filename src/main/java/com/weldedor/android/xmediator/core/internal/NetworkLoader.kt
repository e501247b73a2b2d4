package com.weldedor.android.xmediator.core.internal

interface NetworkLoader {

    /**
     * Fetches for the given placement.
     *
     * @param placementId Identifier of the placement.
     */
    suspend fun fetch(placementId: String)

    /**
     * Both arguments are timestamps; the relation between them sets how long the call suspends.
     */
    suspend fun waitForPacing(
        timestamp: Long,
        pacingTimestamp: Long
    )

    suspend fun load()
}
