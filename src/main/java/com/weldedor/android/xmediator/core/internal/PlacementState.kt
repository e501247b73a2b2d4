package com.weldedor.android.xmediator.core.internal

/** Where a placement of the filler stands: waiting to load, loading, not loaded until asked, or waiting for its ad's close. */
internal enum class PlacementState { IDLE, RUNNING, LAZY, WAITING }

/** The order in which the filler picks idle placements: the highest first; NONE is below all. */
internal enum class PlacementPriority { NONE, FAILED, NO_FILL, NORMAL, HIGH }
