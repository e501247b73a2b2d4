/*
 * Converts the consent form's debug settings to and from a DTO that names the geography as a
 * string.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/** The consent form's debug settings; the geography by its name (EEA, NotEEA, RegulatedUSState, Other). */
class CMPDebugSettingDto(val cmpDebugGeography: String?) {

    /**
     * The geography is matched by exact enum name, so a null or unknown name gives a null
     * geography.
     */
    internal fun toCMPDebugSettings() =
        CMPDebugSettings(CMPDebugGeography.entries.find { it.name == cmpDebugGeography })

    companion object {
        internal fun from(settings: CMPDebugSettings) = CMPDebugSettingDto(settings.cmpDebugGeography?.name)
    }
}
