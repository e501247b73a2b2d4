/*
 * Defines the LevelPlay log categories. Category.levelPlay builds a new Category on each access,
 * and the debug and metrics categories add a suffix to the same base tag.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category

private const val loggerCategory = "NW-LEVELPLAY"
val Category.Companion.levelPlay: Category get() = Category(loggerCategory)
val debugCategory = Category("$loggerCategory-DEBUG")
val metricsCategory = Category("$loggerCategory-METRICS")

/** A logger level bound to [category]: `(XMediatorLogger::info withTag Category.levelPlay) { message }`. */
infix fun ((Category, () -> String) -> Unit).withTag(category: Category): (() -> String) -> Unit = { this(category, it) }
