/*
 * Single-method lookup that maps a string key to a CachesState.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ValueLookup {
	CachesState lookup(String key);
}
