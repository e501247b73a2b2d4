package com.weldedor.android.xmediator.core.internal

/** The next phase of a waterfall that the server announced (`next_phase.name`). */
internal data class NextPhase(val name: String)
