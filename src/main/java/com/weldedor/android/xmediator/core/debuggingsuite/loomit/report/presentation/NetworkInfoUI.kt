package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

/** One row of the Loomit integration report: a network of a mediator and its adapter versions. */
internal data class NetworkInfoUI(
    val name: String,
    val imageUrl: String?,
    val sdkVersion: String?,
    val adapterVersion: String?,
    val missingAdapter: Boolean,
)
