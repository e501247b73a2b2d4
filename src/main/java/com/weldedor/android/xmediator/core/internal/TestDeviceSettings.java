/*
 * Immutable value that wraps one test-device flag, with equality, hashing and printing based only
 * on that flag.
 */
package com.weldedor.android.xmediator.core.internal;

public final class TestDeviceSettings {
    public final boolean isTestDevice;

    public TestDeviceSettings(boolean isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TestDeviceSettings)) return false;

        TestDeviceSettings that = (TestDeviceSettings) o;
        return isTestDevice == that.isTestDevice;
    }

    @Override
    public final int hashCode() {
        // Instances that are equal always hash the same, because both methods depend only on
        // isTestDevice.
        return Boolean.hashCode(isTestDevice);
    }

    @Override
    public final String toString() {
        return "TestDeviceSettings(isTestDevice=" + isTestDevice + ')';
    }
}
