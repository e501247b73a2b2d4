/*
 * AdapterInfo.toPartner matches on value, not on the constant's name, so each string must stay
 * exactly what the backend sends.
 */
package com.weldedor.android.xmediator.core.internal

/** How a network takes part in an auction; [value] is the `mode` string the backend sends. */
internal enum class AdFormatType(val value: String) {
    MEDIATION("mediation"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    CLIENT_AGGREGATOR("client_aggregator"),
}
