/*
 * Names the log category for batch events and renders a batch as one line, such as Impression(7),
 * Click(8).
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category and one-line description of the events a batch sends. */
internal object EventFormatter {
    val logTag: Category = Category.batchEvents

    /** Each event as `name(id)`, comma-separated, in batch order. */
    fun format(events: List<BatchEvent>): String = events.joinToString { "${it.event.name}(${it.id})" }
}
