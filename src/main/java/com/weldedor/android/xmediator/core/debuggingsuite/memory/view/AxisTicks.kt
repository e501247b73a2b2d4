package com.weldedor.android.xmediator.core.debuggingsuite.memory.view

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Returns nice, human-readable tick values for an axis range using the
 * 1-2-5-10 rule. Ticks are evenly spaced multiples of a
 * "nice" step (1, 2, 5, 10 × 10^k) and lie inside `[niceMin, niceMax]`.
 *
 * If the input range is degenerate (`minValue == maxValue`), a fallback
 * range of `max(|min|, 1)` is used to pick the step and the ticks are
 * placed around `min` so the axis still draws something.
 *
 * @param minValue Smallest value to include in the axis.
 * @param maxValue Largest value to include in the axis.
 * @param maxTicks Maximum number of ticks. Must be ≥ 2.
 * @return Sorted list of tick values, length in `[2, maxTicks]`.
 */
internal fun niceAxisTicks(minValue: Double, maxValue: Double, maxTicks: Int): List<Double> {
    require(maxTicks >= AXIS_MIN_TICKS) { "maxTicks must be >= $AXIS_MIN_TICKS" }
    // Callers may pass the bounds in either order; they are normalized so min <= max.
    val min = minOf(minValue, maxValue)
    val max = maxOf(minValue, maxValue)
    var range = max - min
    var targetIntervals = (maxTicks - 1).toDouble()
    // A zero range would make log10(rawStep) negative infinity, so a width of max(|min|, 1) split
    // into two intervals is used instead; e.g. min = max = 0 gives rawStep 0.5, step 0.5.
    if (range <= 0.0) {
        targetIntervals = AXIS_MIN_TICKS.toDouble()
        range = maxOf(kotlin.math.abs(min), AXIS_DEGENERATE_RANGE_FALLBACK)
    }
    val rawStep = range / targetIntervals
    val exponent = floor(log10(rawStep))
    var power = 10.0.pow(exponent)
    var idx = 0
    var step = power * NICE_MULTIPLIERS[idx]
    // Walks 1, 2, 5, 10 × 10^k upward until the step covers rawStep; e.g. range 7 with 5 ticks
    // gives rawStep 1.75 and step 2.
    while (step < rawStep - AXIS_FLOAT_TOLERANCE) {
        idx++
        if (idx == NICE_MULTIPLIERS.size) {
            idx = 0
            power *= AXIS_DECADE_SHIFT
        }
        step = power * NICE_MULTIPLIERS[idx]
    }
    var niceMin = floor(min / step) * step
    var niceMax = ceil(max / step) * step
    // Snapping to multiples of step can add intervals, so larger steps are tried until the tick
    // count fits maxTicks.
    while (niceMin < niceMax) {
        val intervals =
            floor((niceMax - niceMin) / step + AXIS_FLOAT_TOLERANCE).toInt() + AXIS_TICK_INDEX_OFFSET
        if (intervals <= maxTicks) break
        idx++
        if (idx == NICE_MULTIPLIERS.size) {
            idx = 0
            power *= AXIS_DECADE_SHIFT
        }
        step = power * NICE_MULTIPLIERS[idx]
        niceMin = floor(min / step) * step
        niceMax = ceil(max / step) * step
    }
    if (niceMin >= niceMax) {
        // Reached when min and max snap to the same multiple; maxTicks ticks are laid out starting
        // about half of them below min.
        niceMin = floor((min - step * ((maxTicks - 1) / 2)) / step) * step
        niceMax = niceMin + step * (maxTicks - 1)
    }
    val ticks = mutableListOf<Double>()
    var tick = niceMin
    while (tick <= niceMax + AXIS_FLOAT_TOLERANCE) {
        // One decimal beyond the step's magnitude, capped at 9, so accumulated float error does
        // not show; e.g. step 0.2 keeps 2 decimals.
        val decimals = maxOf(0, -floor(log10(step)).toInt() + AXIS_EXTRA_DECIMALS)
        val scale = 10.0.pow(decimals.coerceAtMost(AXIS_MAX_DECIMALS))
        val rounded = (tick * scale).roundToLong().toDouble() / scale
        ticks.add(rounded)
        tick += step
    }
    return ticks
}

private const val AXIS_MIN_TICKS = 2
private const val AXIS_DEGENERATE_RANGE_FALLBACK = 1.0
private const val AXIS_FLOAT_TOLERANCE = 1e-9
// Step multipliers tried in order within each decade.
internal val NICE_MULTIPLIERS: List<Double> = listOf(1.0, 2.0, 5.0, 10.0)
private const val AXIS_DECADE_SHIFT = 10.0
private const val AXIS_TICK_INDEX_OFFSET = 1
private const val AXIS_EXTRA_DECIMALS = 1
private const val AXIS_MAX_DECIMALS = 9
