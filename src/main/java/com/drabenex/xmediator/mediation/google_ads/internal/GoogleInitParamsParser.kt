/*
 * Reads only the init consent from the network's params; nothing else in them is used.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

/** What a Google network's init takes from its params: the user's consent. */
data class GoogleInitParams(val consentState: ConsentState)

object GoogleInitParamsParser {
    fun parse(params: Map<String, Any>) = GoogleInitParams(ConsentState.from(params))
}
