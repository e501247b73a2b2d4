// Stand-in for the ironSource SDK's ad info (com.ironsource.mediationsdk.adunit.adapter.utility): the
// network that served an ad and its revenue per impression.
package com.ironsource.mediationsdk.adunit.adapter.utility

/**
 * Only the network and revenue here; the SDK's AdInfo carries more fields.
 */
data class AdInfo(val adNetwork: String, val revenue: Double)
