/*
 * Sealed base for AdSessionBase entries that each carry a name.
 */
package com.weldedor.android.xmediator.core.internal

sealed class NamedEntry(val name: String) : AdSessionBase()
