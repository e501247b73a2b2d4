/*
 * Writes into the builder it is given, so the caller's builder keeps the appended text.
 */
package com.weldedor.android.xmediator.core.internal

/** Ends a log message: appends the value and the suffix to the builder and returns the text. */
object MessageFormatter {
    /**
     * A null value is appended as "null".
     */
    @JvmStatic
    fun format(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()
}
