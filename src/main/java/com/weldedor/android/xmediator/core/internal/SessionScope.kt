/*
 * Data class wrapping one AdRepositoryReport, giving value-based equality.
 */
package com.weldedor.android.xmediator.core.internal

internal data class SessionScope(val adRepositoryReport: AdRepositoryReport)
