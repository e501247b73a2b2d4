/*
 * Copies the given value into the static flag Debug2.enabled.
 */
package com.bytedance.event.debug;

/**
 * The switch EventCenter.setDebug turns; it sets the flag that Event.toString reads.
 */
public class DebugSwitch {

    public static void setEnabled(boolean enabled) {
        Debug2.enabled = enabled;
    }
}
