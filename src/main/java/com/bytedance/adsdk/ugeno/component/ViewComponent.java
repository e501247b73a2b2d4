package com.bytedance.adsdk.ugeno.component;

/**
 * The ugeno component an event or a view factory works on.
 */
public interface ViewComponent {
}
