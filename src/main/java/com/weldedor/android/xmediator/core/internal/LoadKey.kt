package com.weldedor.android.xmediator.core.internal

/** The partner a server bid was asked of: its id and name. */
internal data class LoadKey(val id: String, val name: String)
