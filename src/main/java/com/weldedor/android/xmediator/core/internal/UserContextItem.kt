/*
 * Carries one user context entry: its data, encoding, version and hash.
 */
package com.weldedor.android.xmediator.core.internal

data class UserContextItem(
    val encoding: String,
    val version: Int,
    val hash: String,
    val data: String,
)
