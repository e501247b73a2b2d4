/*
 * Lets a ugeno container pass its view's measure, layout, attach, detach, resize and window-focus
 * events to a single listener, which may replace the measure specs through onMeasure.
 */
package com.bytedance.adsdk.ugeno;

/**
 * Receives the measure, layout, attach and focus events of a ugeno container view.
 */
public interface ViewLifecycleListener {
    /**
     * Returns the width and height measure specs to measure with.
     */
    int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void afterMeasure();

    void beforeLayout();

    void onLayout(int left, int top, int right, int bottom);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onSizeChanged(int w, int h, int oldw, int oldh);

    void onWindowFocusChanged(boolean hasWindowFocus);
}
