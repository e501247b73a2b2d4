/*
 * Groups an A/B test's id, name, userGroup string and its list of ABGroup entries.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class ABTest(
    val id: Int,
    val name: String,
    val userGroup: String,
    val groups: List<ABGroup>,

    )
