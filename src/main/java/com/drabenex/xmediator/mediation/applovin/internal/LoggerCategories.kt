/*
 * Adds AppLovin and MAX categories to Category's companion. Each access builds a new Category,
 * which is equal by value, so applovinTag and APPLOVIN_TAG are the same category.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.applovinTag: Category get() = Category("NW-APPLOVIN")
val Category.Companion.APPLOVIN_TAG: Category get() = Category("NW-APPLOVIN")
val Category.Companion.maxTag: Category get() = Category("NW-MAX")
val Category.Companion.MAX_DEBUG_TAG: Category get() = Category("NW-MAX-DEBUG")
val Category.Companion.maxPobTag: Category get() = Category("NW-MAX-POB")
val applovinTag: Category get() = Category.applovinTag
