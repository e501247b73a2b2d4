/*
 * Frame layout that, whenever a child is added, schedules a root-view layout request 100 ms later.
 * Each addition restarts the delay, so a burst of additions produces one request. The request runs
 * only while the view is attached, and detaching cancels any pending one.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;
import android.view.View;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

public final class DelayedLayoutView extends ViewabilityFrameLayout {
    /**
     * Kept as one field so removeCallbacks can match and cancel the same Runnable that postDelayed
     * queued.
     */
    public final Runnable requestLayoutRunnable = () -> forceRequestLayout(this);

    public DelayedLayoutView(Context context) {
        super(context);
    }

    public static final void forceRequestLayout(DelayedLayoutView view) {
        // A request that fires after the view has left the window does nothing.
        if (view.isAttachedToWindow()) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_xmediator_core(),
                    DelayedLayoutView::forceRequestLayoutMessage);
            View rootView = view.getRootView();
            if (rootView != null) {
                rootView.requestLayout();
            }
        }
    }

    public static final String forceRequestLayoutMessage() {
        return "forceRequestLayout";
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(requestLayoutRunnable);
    }

    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        XMediatorLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_xmediator_core(),
                () -> viewAddedMessage(child));
        // Removing before posting debounces: three children added within 100 ms lead to one layout
        // request, 100 ms after the last.
        removeCallbacks(requestLayoutRunnable);
        postDelayed(requestLayoutRunnable, 100L);
    }

    public static final String viewAddedMessage(View child) {
        return new StringBuilder("onViewAdded: ").append(child != null ? child.getClass().getSimpleName() : null)
                .toString();
    }
}
