/*
 * Network init reads its values from params, the only member.
 */
package com.weldedor.android.xmediator.core.internal

/** What a network is initialized with: its params (an init partner's, or a waterfall instance's). */
internal interface AdQualitySetting {
    val params: Map<String, Any>
}
