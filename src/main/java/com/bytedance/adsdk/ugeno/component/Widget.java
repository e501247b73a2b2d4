/*
 * Pairs a ugeno widget's view with the width and height it requests.
 */
package com.bytedance.adsdk.ugeno.component;

/**
 * A ugeno widget: its view and the size it asks for.
 */
public interface Widget<V> {
    V getView();

    int getWidth();

    int getHeight();
}
