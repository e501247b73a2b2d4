/*
 * Abstract base type with no members; all state lives in subclasses.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class BaseRecord {
}
