/*
 * Gives log calls a Category.mintegral shorthand, built afresh on each read.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.mintegral: Category get() = Category("NW-MINTEGRAL")
