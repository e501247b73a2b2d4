/*
 * Adds the shared log category of the Google networks to Category's companion.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.googleAds: Category get() = Category("NW-GOOGLE-ADS")
