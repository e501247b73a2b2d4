/*
 * Regions a CMPDebugSettings can name for trying the consent form.
 */
package com.drabenex.xmediator.core.api.entities

public enum class CMPDebugGeography {
    EEA,
    NotEEA,
    RegulatedUSState,
    Other,
}
