/*
 * Partner entry compared by value, whose params map allows null values.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class BidPartner(
    val id: String,
    val name: String,
    val params: Map<String, Any?>
)
