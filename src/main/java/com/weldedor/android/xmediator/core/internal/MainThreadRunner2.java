/*
 * Runs a function later on the Android main thread by posting it to a Handler on the main looper,
 * and holds a logging category tag.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.utils.logging.Category;

import kotlin.jvm.functions.Function0;

public abstract class MainThreadRunner2 {
	public static final String loaderTag = Category.constructor_impl("ADAPTER-LOADER");

	public static final void runOnMainThread(final Function0 call) {
		Handler mainLooperHandler = new Handler(Looper.getMainLooper());
		// The function runs after the caller returns, even when the caller is already on the main
		// thread.
		mainLooperHandler.post(new Runnable() {
			@Override
			public void run() {
				invokeFunction(call);
			}
		});
	}

	public static final void invokeFunction(Function0 call) {
		call.invoke();
	}
}
