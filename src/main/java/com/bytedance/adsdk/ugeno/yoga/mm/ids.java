/*
 * Extends FrameLayout with a context-only constructor, and nests a FrameLayout.LayoutParams
 * subclass that is built from just a width and a height.
 */
package com.bytedance.adsdk.ugeno.yoga.mm;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a ugeno widget's view is placed in (a list cell of ListContainer).
 */
public class ids extends FrameLayout {

    public ids(Context context) {
        super(context);
    }

    /**
     * A child's layout params: the widget's width and height.
     */
    public static class us extends FrameLayout.LayoutParams {
        public us(int width, int height) {
            super(width, height);
        }
    }
}
