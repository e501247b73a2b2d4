/*
 * Exposes one shared log category as an extension property on Category's companion.
 */
package logging

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-UMP")

/**
 * Every read returns the same single instance.
 */
val Category.Companion.UMP: Category
    get() = logCategory
