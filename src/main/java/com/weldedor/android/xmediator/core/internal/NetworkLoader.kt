package com.weldedor.android.xmediator.core.internal

/** The purchases reports (PurchaseProcessor): of a session, of a time range, and of all time. */
internal interface NetworkLoader {

    /**
     * Fetches the report of the given session.
     *
     * @param placementId Identifier of the session.
     */
    suspend fun fetch(placementId: String): PcInstanceListDTO?

    /**
     * Both arguments are timestamps: the report of the purchases made from [from] to [to].
     */
    suspend fun waitForPacing(
        from: Long,
        to: Long
    ): PcInstanceListDTO?

    suspend fun load(): PcInstanceListDTO?
}
