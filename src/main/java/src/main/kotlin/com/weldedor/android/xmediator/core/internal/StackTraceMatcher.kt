/*
 * Returns the first rule that has a parameter which is a prefix of some frame's class name. Frames
 * are checked in stack order, then rules in order, lazily, and the result is null if nothing
 * matches.
 */
package com.weldedor.android.xmediator.core.internal

internal class StackTraceMatcher(private val repository: AdapterPackages) {
    fun findMatchingRule(elements: Array<StackTraceElement>) = elements
        .asSequence()
        .map { it.className }
        .flatMap { className -> repository.rules.asSequence().filter { rule -> rule.parameters.any { className.startsWith(it) } } }
        .firstOrNull()
}
