/*
 * Each constant holds its lowercase snake_case string.
 */
package com.drabenex.xmediator.core.api.entities

/** Standard app events; [value] is the name sent to the backend. */
public enum class AppEventName(public val value: String) {
    LEVEL_START("level_start"),
    LEVEL_COMPLETE("level_complete"),
    TUTORIAL_COMPLETE("tutorial_complete"),
}
