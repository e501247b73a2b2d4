/*
 * One health check section: a severity bucket, its issues and whether it is expanded, with each
 * bucket tied to its icon drawable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import androidx.annotation.DrawableRes
import com.drabenex.xmediator.core.R

/** One collapsible group of health check issues of the same severity. */
data class IssueSection(
    val type: Type,
    val issues: List<SdkIssue>,
    val expanded: Boolean,
) {
    /** A section is shown only while it holds issues. */
    val isVisible: Boolean get() = issues.isNotEmpty()

    /** The three sections, each with the icon of its category. */
    enum class Type(@DrawableRes val drawableId: Int) {
        // Declaration order sets the ordinals, so BLOCKING comes before RECOMMENDED, which comes
        // before INFORMATIVE.
        BLOCKING(R.drawable.com_weldedor_drawable_health_check_high),
        RECOMMENDED(R.drawable.com_weldedor_drawable_health_check_mid),
        INFORMATIVE(R.drawable.com_weldedor_drawable_health_check_low),
    }

    companion object {
        /**
         * Starts expanded with no issues, so isVisible stays false until issues are supplied.
         */
        fun empty(type: Type) = IssueSection(type, emptyList(), expanded = true)
    }
}
