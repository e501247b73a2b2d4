/*
 * Suspending function object that returns its Boolean argument unchanged, with no other effect.
 */
package com.weldedor.android.xmediator.core.internal

internal class BooleanPassThroughLambda : suspend (Boolean) -> Boolean {

  override suspend operator fun invoke(booleanValue: Boolean): Boolean = booleanValue
}
