/*
 * A sealed hierarchy, so a when expression over its cases can be exhaustive.
 */
package com.drabenex.xmediator.core.domain.native_

sealed class NativeOption {
    /** Applies [action] to the view of [component] when the ad has no such component. */
    data class Unavailable(val component: NativeComponent, val action: NativeComponentAction) : NativeOption()
}
