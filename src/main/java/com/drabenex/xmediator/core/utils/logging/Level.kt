/*
 * Ranks log levels by verbosity and parses level names read from configuration.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Log levels from quietest to most verbose; a configured level lets through its own messages and
 * every quieter one.
 */
enum class Level(val verbosity: Int) {
    /**
     * As the configured level, NONE lets nothing through, since every other level has verbosity 1
     * or more; configured INFO (3) passes WARN (2) but not DEBUG (4).
     */
    NONE(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4);

    /** Whether a message at [level] passes when this level is the configured one. */
    fun allows(level: Level): Boolean = level != NONE && level.verbosity <= verbosity

    /**
     * Names are trimmed and upper-cased, so " debug " gives DEBUG; an unknown name gives null.
     */
    companion object {
        /** Case-insensitive; "WARNING" is taken as WARN. */
        fun fromStringOrNull(name: String): Level? = when (val upper = name.trim().uppercase()) {
            "WARNING" -> WARN
            else -> entries.firstOrNull { it.name == upper }
        }
    }
}
