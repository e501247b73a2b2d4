/*
 * Throws a NullPointerException with no message when given null, and otherwise returns the
 * argument unchanged.
 */
package com.bytedance.sdk.component.image.core.impl;

public final class Preconditions {

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }
}
