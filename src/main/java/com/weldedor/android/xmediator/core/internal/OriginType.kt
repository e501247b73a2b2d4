/*
 * Four origins: one for this waterfall's own load, two for bidding paths, one for reuse.
 */
package com.weldedor.android.xmediator.core.internal

/** How an instance came into a waterfall result: loaded by this waterfall, by a bidder, or cached earlier. */
internal enum class OriginType {
    WATERFALL_RESULT,
    CLIENT_BIDDING,
    SERVER_BIDDING,
    ALREADY_LOADED,
}
