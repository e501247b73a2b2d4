/*
 * Pairs a load result with a callback function in two public, mutable fields that the constructor
 * sets together.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function1;

public final class CallbackHolder {

    public InternalLoadResult target;

    public Function1 callback;

    public CallbackHolder(InternalLoadResult internalLoadResult, Function1 function1) {
        this.target = internalLoadResult;
        this.callback = function1;
    }
}
