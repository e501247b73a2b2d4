/*
 * Pairs a title with a URL; Serializable, so instances can pass through Java serialization.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

data class DocumentationLinkUI(
    val title: String,
    val url: String
) : Serializable
