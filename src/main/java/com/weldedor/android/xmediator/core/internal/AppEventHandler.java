/*
 * Declares a suspending handler for one app event that completes with Unit or returns the
 * coroutine-suspended marker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AppEventHandler {
    Object handle(AppEvent appEvent, Continuation<? super Unit> continuation);
}
