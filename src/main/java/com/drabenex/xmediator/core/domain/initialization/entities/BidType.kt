/*
 * Two creative kinds, each paired with its backend name string.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

/** The kind of creative a bid slot takes; [value] is the backend's name. */
enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast"),
}
