/*
 * Holds a bidder's id and name as an immutable value pair.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ServerBidConfiguration(val bidderId: String, val bidderName: String)
