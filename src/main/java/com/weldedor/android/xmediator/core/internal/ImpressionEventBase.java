/*
 * Abstract subtype of BaseState that adds no members.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class ImpressionEventBase extends BaseState {
}
