/*
 * Adds initialize to the handleRequest and onError calls of AdTypeFetcher; it suspends, so it must
 * run from a coroutine.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The ad repository of one format: started with the format's settings, it serves the format's
 * loads from its cache, and hears through onError the placement of a served ad that was used up.
 */
internal interface AdRemoteSource : AdTypeFetcher {
    suspend fun initialize(configuration: AdTypeConfiguration)
}
