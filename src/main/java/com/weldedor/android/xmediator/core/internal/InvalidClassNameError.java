/*
 * Shared CmpStatus value built with the message "Invalid classname." and the int 3.
 */
package com.weldedor.android.xmediator.core.internal;

public final class InvalidClassNameError extends CmpStatus {
    public static final InvalidClassNameError INSTANCE = new InvalidClassNameError();

    public InvalidClassNameError() {
        super("Invalid classname.", 3);
    }
}
