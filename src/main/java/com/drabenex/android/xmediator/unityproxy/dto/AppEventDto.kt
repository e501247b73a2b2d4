/*
 * Turns a named event with optional properties into a core app event, either standard or custom.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.AppEventName

class AppEventDto(val name: String, val properties: CustomPropertiesDto?) {

    /**
     * The name must equal an AppEventName value exactly to become a standard event; otherwise it
     * becomes a custom event with that name.
     */
    internal fun toAppEvent(): AppEvent =
        properties?.toCustomProperties().let { customProperties ->
            AppEventName.entries.find { it.value == name }
                ?.let { AppEvent.standard(it, customProperties) } ?: AppEvent.custom(name, customProperties)
        }
}
