/*
 * MediationRegistry calls update on these networks whenever the user id changes.
 */
package com.drabenex.xmediator.core.domain.mediation

/** A network that takes settings (e.g. the user id) after it was initialized. */
interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
