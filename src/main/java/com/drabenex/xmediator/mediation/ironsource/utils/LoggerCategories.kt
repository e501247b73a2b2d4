/*
 * Gives log calls a Category.ironSource shorthand, built afresh on each read.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.ironSource: Category get() = Category("NW-IRONSOURCE")
