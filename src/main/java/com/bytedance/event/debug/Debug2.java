/*
 * Global volatile flag that Event.toString reads to choose detailed output.
 */
package com.bytedance.event.debug;

public class Debug2 {
    public static volatile boolean enabled;
}
