/*
 * Pure string building over a throwable and its causes, with no state.
 */
package com.weldedor.android.xmediator.core.internal

/** One-line descriptions of throwables for crash reports. */
internal object ThrowableFormatter {
    /**
     * "class: message" of [throwable], followed by those of its causes when [withCauses], cut to
     * [maxLength] characters.
     */
    fun summarize(throwable: Throwable, withCauses: Boolean, maxLength: Int): String {
        // Stops at a throwable that is its own cause and after ten entries, which also ends longer
        // cause cycles.
        val chain = if (withCauses) generateSequence(throwable) { it.cause?.takeIf { cause -> cause !== it } }.take(10) else sequenceOf(throwable)
        // A null message leaves just the class name; cutting after the join may end the text
        // partway through an entry.
        return chain.joinToString(" / ") { listOfNotNull(it.javaClass.name, it.message).joinToString(": ") }.take(maxLength)
    }
}
