package com.bytedance.adsdk.ugeno.component;

/**
 * A rendered ugeno component over a view of type T, bound by ViewCallback and WebEventListener.
 */
public interface UgenComponent<T> {
}
