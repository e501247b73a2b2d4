/*
 * Turns a throwable, its cause chain and its suppressed exceptions into one "|"-joined string kept
 * at about 8,000 characters or less. collectTraceGroups splits the lines into a head list and a
 * tail list. The head holds the top frames and the first causes. The tail holds the omitted-cause
 * summary, the last cause and the suppressed headers. appendFrames trims each trace by a budget
 * and by the trailing frames it shares with its parent. buildStackTraceString retries with smaller
 * budgets, then shortens the head while keeping the tail, inserting a marker that counts the
 * dropped characters.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Collections
import java.util.IdentityHashMap

class StackTraceFormatter {
    internal fun buildStackTraceString(
        e: Throwable,
        element: StackTraceElement?,
    ): String {
        // First pass gives 40 frames to the top throwable and 20 to each cause; the result is
        // returned unchanged if it fits.
        var (frames, causes) = collectTraceGroups(e, element, 40, 20)
        var result = (frames + causes).joinToString("|")
        if (result.length <= 8_000) {
            return result
        }
        val tightFrameBudget = 20
        // With a budget of 20, the caps come out as 20 frames and 10 per cause; maxOf keeps each
        // at least 1.
        val tightSepCap   = maxOf(1, tightFrameBudget)
        val tightCauseCap = maxOf(1, tightFrameBudget / 2)
        val pair = collectTraceGroups(e, element, tightSepCap, tightCauseCap)
        frames = pair.first
        causes = pair.second
        result = (frames + causes).joinToString("|")
        if (result.length <= 8_000) {
            return result
        }

        // An empty tail means no causes and no suppressed exceptions. The string is cut at the
        // last separator before index 8,000, or at exactly 8,000 if there is none, and the
        // reported count includes the removed separator.
        if (causes.isEmpty()) {
            val headRaw = result.lastIndexOf('|', 8_000 - 1).takeIf { it > 0 } ?: 8_000
            val tailRawChars = result.length - headRaw
            return result.substring(0, headRaw) + "|...[stacktrace truncated, +$tailRawChars chars]"
        }

        var tailBlock = causes.joinToString("|")
        // If the tail alone is too long, it is rebuilt with zero budgets so causes keep only
        // headers and summary lines. If it is still too long, it is cut at the last separator, or
        // emptied when there is none.
        if (tailBlock.length > 8_000) {
            val (_, soloTail) = collectTraceGroups(e, element, 0, 0)
            tailBlock = soloTail.joinToString("|")
            if (tailBlock.length > 8_000) {
                tailBlock = tailBlock.substring(0, tailBlock.lastIndexOf('|', 8_000 - 1).takeIf { it > 0 } ?: 0)
            }
        }

        val headBlock: String
        val headRawForMarker: Int
        val headFrames = frames.joinToString("|")
        val tailOverhead = tailBlock.length
        // Example: a 3,000-char tail leaves 4,950 chars for the head frames.
        val headBudget = 8_000 - 50 - tailOverhead  // 50-char margin for marker text
        if (headFrames.length <= headBudget) {
            headBlock = headFrames
            headRawForMarker = headFrames.length
        } else {
            // With no usable separator, the head is dropped entirely and only the marker and tail
            // remain.
            val cutAt = headFrames.lastIndexOf('|', headBudget.coerceAtLeast(1) - 1)
                .takeIf { it > 0 } ?: 0
            headBlock = headFrames.substring(0, cutAt)
            headRawForMarker = cutAt
        }

        // The separator before a non-empty tail block is not counted as dropped
        val totalRawHeadAndTailTail = result.length - headRawForMarker - tailOverhead
        // Example: a 12,000-char result with a 4,900-char head and a 3,000-char tail reports
        // 12,000 - 4,900 - 3,000 - 1 = 3,099 chars.
        val marker = "...[stacktrace truncated, +${totalRawHeadAndTailTail - if (tailBlock.isEmpty()) 0 else 1} chars]"

        // Empty pieces are filtered so that an empty head or tail leaves no doubled separators.
        return listOf(headBlock, marker, tailBlock).filter { it.isNotEmpty() }.joinToString("|")
    }

    internal fun collectTraceGroups(
        e: Throwable,
        element: StackTraceElement?,
        frameBudget: Int,
        causeBudget: Int,
    ): Pair<List<String>, List<String>> {
        val separatedSegment = mutableListOf<String>()
        val tailSegment = mutableListOf<String>()

        val chain = mutableListOf<Throwable>()
        val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        var cursor: Throwable? = e
        // Membership is checked by identity, so a cause chain that loops back on itself still
        // ends.
        while (cursor != null && seen.add(cursor)) {
            chain.add(cursor)
            cursor = cursor.cause
        }

        // The top throwable has no parent trace, so all of its frames count against frameBudget.
        appendFrames(separatedSegment, chain[0].stackTrace, null, frameBudget, element)

        val causes = chain.drop(1)
        // At most 7 causes are printed inline. Otherwise all but the last are inline. Example: 10
        // causes gives 7 inline, 2 omitted and 1 in the tail; 3 causes gives 2 inline and the last
        // in the tail.
        val middleCap = if (causes.size > 8) 7 else maxOf(causes.size - 1, 0)

        for ((idx, cause) in causes.take(middleCap).withIndex()) {
            separatedSegment.add("Caused by: " + describeThrowable(cause, stripNewlines = true))
            // causes is chain shifted by one, so chain[idx] is the throwable that wraps this
            // cause.
            appendFrames(separatedSegment, cause.stackTrace, chain[idx].stackTrace, causeBudget, element)
        }

        if (causes.isNotEmpty()) {
            val tailMiddles = causes.drop(middleCap).dropLast(1)
            if (tailMiddles.isNotEmpty()) {
                tailSegment.add("... ${tailMiddles.size} causes omitted")
                // The given element is still surfaced when it occurs only in an omitted cause.
                if (element != null && tailMiddles.any { t -> t.stackTrace.orEmpty().any { it == element } }) {
                    tailSegment.add("(matched) at $element")
                }
            }
            val tailThrowable = chain.last()
            tailSegment.add("Caused by: " + describeThrowable(tailThrowable, stripNewlines = true))
            // chain has at least two entries here because causes is non-empty.
            appendFrames(tailSegment, tailThrowable.stackTrace, chain[chain.size - 2].stackTrace, causeBudget, element)
        }

        // Only the top throwable's suppressed exceptions appear, as header lines only. Example: 5
        // suppressed gives 3 lines plus "... 2 more suppressed".
        val supp = e.suppressed ?: emptyArray()
        val suppTakeCap = 3
        supp.take(suppTakeCap).forEach {
            tailSegment.add("Suppressed: " + describeThrowable(it, stripNewlines = true))
        }
        val omitted = supp.size - suppTakeCap
        if (omitted > 0) {
            tailSegment.add("... $omitted more suppressed")
        }

        return separatedSegment to tailSegment
    }

    /**
     * Line breaks become spaces. With stripNewlines, "|" becomes "/" so a message cannot split the
     * joined output. Messages over 300 chars are cut with an overflow note, and a blank message
     * leaves just the class name.
     */
    private fun describeThrowable(e: Throwable, stripNewlines: Boolean): String {
        var message = e.message
            ?.replace('\r', ' ')
            ?.replace('\n', ' ')
        if (stripNewlines) {
            message = message?.replace('|', '/')
        }
        val capLength = 300
        if (message != null && message.length > capLength) {
            val head = message.substring(0, capLength)
            val overflow = message.length - capLength
            message = "$head…[+$overflow chars]"
        }
        return buildString {
            append(e::class.java.name)
            if (!message.isNullOrBlank()) {
                append(": ")
                append(message)
            }
        }
    }

    private fun appendFrames(
        output: MutableList<String>,
        frames: Array<StackTraceElement>,
        parentFrames: Array<StackTraceElement>?,
        budget: Int,
        element: StackTraceElement?,
    ) {
        val parent = parentFrames ?: emptyArray()
        // Count trailing frames shared with the enclosing trace
        var samePrefix = 0
        // Frames are compared from the bottom up. Example: a 30-frame cause sharing its last 25
        // frames with its parent has 5 effective frames, followed by "... 25 more".
        while (samePrefix < frames.size &&
            samePrefix < parent.size &&
            frames[frames.size - 1 - samePrefix] == parent[parent.size - 1 - samePrefix]
        ) {
            samePrefix++
        }
        val effective = frames.size - samePrefix

        val headCount = minOf(budget, effective)
        for (i in 0 until headCount) {
            output.add(frames[i].toString())
        }
        if (effective > headCount) {
            val omitted = effective - headCount
            output.add("... $omitted frames omitted")
            // A match is reported only when the element lies in the dropped range.
            if (element != null && (headCount until effective).any { frames[it] == element }) {
                output.add("(matched) at $element")
            }
        }
        if (samePrefix > 0) {
            output.add("... $samePrefix more")
        }
    }
}
