package com.weldedor.android.xmediator.core.internal

/** A state of one of the engine's state machines; states are compared by identity. */
interface AppState
