package com.drabenex.xmediator.core.domain.consent

/**
 * @property hasUserConsent indicates whether the user has given consent to personalized advertising
 * @property doNotSell indicates whether the user has requested not to sell their personal data
 * @property economicArea indicates what region the user is located in
 * @property isChildDirected indicates whether the content is directed to children
 */
class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
    val isChildDirected: Boolean? = null
) {
    /**
     * Empty companion object exists so extension functions can be declared on it as factory
     * helpers.
     */
    companion object
}
