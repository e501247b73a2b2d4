/*
 * The action that NativeOption.Unavailable applies to the view of a missing component.
 */
package com.drabenex.xmediator.core.domain.native_

/** What to do with a bound view whose component the ad doesn't provide. */
enum class NativeComponentAction {
    CLEAR,
    HIDE,
    GONE,
}
