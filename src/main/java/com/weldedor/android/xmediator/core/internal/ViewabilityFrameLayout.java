/*
 * Hosts ad content in a FrameLayout and reports whether it is on screen and how much of it can be
 * seen. Window attach and detach, visibility, focus and hierarchy-listener changes update attached
 * or hasWindowFocus and push a recomputed Shown or Hidden value into a state flow that callers
 * observe read-only. checkViewability is polled separately: it measures the first child's first
 * child, derives a required visible area from the threshold, and walks up the view tree looking
 * for siblings drawn on top. The rectangles and the obstruction record are scratch state reused
 * across these checks.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public class ViewabilityFrameLayout extends FrameLayout implements DelayStateProvider {
    /**
     * Set by the attach and detach callbacks; starts false.
     */
    public boolean attached;
    public final StateFlow<BeingShownState> beingShownFlow;
    /**
     * Writable flow behind beingShownFlow; it conflates equal values, so recomputing the same
     * state emits nothing new.
     */
    public final MutableStateFlow<BeingShownState> beingShownState;
    /**
     * Scratch rectangles overwritten by each check: visibleRect holds the measured content's
     * on-screen area, childVisibleRect holds a sibling's, and intersectRect holds their overlap.
     */
    public final Rect childVisibleRect;
    /**
     * Starts true and changes only while the window-focus toggle is on, so with the toggle off,
     * focus never hides the view.
     */
    public boolean hasWindowFocus;
    public final Rect intersectRect;
    /**
     * Mutated in place to describe the latest view found obstructing; getObstructingViewInfo
     * returns this same object.
     */
    public final ObstructingViewInfo obstructingViewInfo;
    public final Rect visibleRect;

    public ViewabilityFrameLayout(Context context) {
        super(context, null, 0);
        // Runs before hasWindowFocus is set and while attached is false, so the initial value is
        // always Hidden.
        this.beingShownState = StateFlowKt.MutableStateFlow(computeVisibilityState(null));
        this.hasWindowFocus = true;
        this.beingShownFlow = FlowKt.asStateFlow(this.beingShownState);
        this.visibleRect = new Rect();
        this.childVisibleRect = new Rect();
        this.intersectRect = new Rect();
        this.obstructingViewInfo = new ObstructingViewInfo();
    }

    public final BeingShownState computeVisibilityState(final String source) {
        final boolean isAttached = this.attached;
        final boolean shown = isShown();
        final boolean focused = this.hasWindowFocus;
        // Shown needs all three conditions: attached to a window, isShown (this view and every
        // ancestor visible), and window focus.
        final BeingShownState beingShownState = (isAttached && shown && focused) ? BeingShownState.Shown : BeingShownState.Hidden;
        // A null source skips logging; checkViewability polls this way.
        if (source != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
                @Override
                public final Object invoke() {
                    return ViewabilityFrameLayout.visibilityDebugMessage(source, beingShownState, isAttached, shown, focused);
                }
            });
        }
        return beingShownState;
    }

    public static final String visibilityDebugMessage(String source, BeingShownState state, boolean isAttached, boolean shown, boolean focused) {
        // Builds the debug line from the source, the resulting state and the three inputs that
        // decided it.
        return ToStringBuilder.appendAndGet(new StringBuilder("View visibility called from ").append(source).append(" is ").append(state).append(" (isAttached: ").append(isAttached).append(", shown: ").append(shown).append(", hasWindowFocus: "), focused, ')');
    }

    // Walks up the hierarchy looking for a later sibling that covers too much of the visible area.
    public final boolean isObstructed(View currentView, long maxAllowedObstructionAreaPx) {
        View parentView;
        // Reads visibleRect as filled by checkViewability, so it must run after that measurement;
        // the threshold is compared with the area left uncovered.
        ViewParent parent = currentView.getParent();
        if (parent instanceof View) {
            parentView = (View) parent;
        } else {
            parentView = null;
        }
        // Only a ViewGroup parent has siblings to check; at the root, whose parent is not a View,
        // the walk ends with false.
        if (parentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentView;
            int childCount = viewGroup.getChildCount();
            // Starts after the current view's index, because only children drawn later can lie on
            // top of it in the default drawing order.
            for (int indexOfChild = viewGroup.indexOfChild(currentView) + 1; indexOfChild < childCount; indexOfChild++) {
                View childAt = viewGroup.getChildAt(indexOfChild);
                if (childAt.getGlobalVisibleRect(this.childVisibleRect)) {
                    XMediatorToggles toggles = XMediatorToggles.INSTANCE;
                    boolean covers;
                    // Toggles decide what counts as covering: the restrictive mode needs a shown
                    // view with non-zero alpha and a non-transparent background, the
                    // transparency-disabled mode accepts any shown view, and the default mode
                    // needs a shown view that reports itself opaque.
                    if (toggles.getViewabilityTransparencyRestrictiveEnabled$com_weldedor_android_xmediator_core()) {
                        covers = childAt.isShown() && childAt.getAlpha() > 0.0f && childAt.getBackground() != null && childAt.getBackground().getAlpha() > 0;
                    } else if (toggles.getViewabilityTransparencyDisabled$com_weldedor_android_xmediator_core()) {
                        covers = childAt.isShown();
                    } else {
                        covers = childAt.isShown() && childAt.isOpaque();
                    }
                    // Each covering sibling is judged alone; overlaps from several siblings are
                    // not added together.
                    if (covers && this.intersectRect.setIntersect(this.visibleRect, this.childVisibleRect)) {
                        long visibleArea = (long) this.visibleRect.width() * this.visibleRect.height();
                        // Obstructed when the uncovered part falls below the threshold: a 300x250
                        // area (75,000) with a 200x250 overlap leaves 25,000, under a 37,500
                        // threshold, so the result is true; a 100x250 overlap leaves 50,000 and
                        // the scan continues.
                        if (visibleArea - (long) this.intersectRect.width() * this.intersectRect.height() < maxAllowedObstructionAreaPx) {
                            setObstructingViewInfo(childAt);
                            return true;
                        }
                    }
                }
            }
            // No sibling at this level covered enough, so the same test repeats one level up with
            // the parent as the current view.
            return isObstructed(parentView, maxAllowedObstructionAreaPx);
        }
        return false;
    }

    /**
     * Overwrites all three fields on each hit; a missing parent or content description is stored
     * as null.
     */
    private final void setObstructingViewInfo(View view) {
        ObstructingViewInfo obstructingViewInfo = this.obstructingViewInfo;
        obstructingViewInfo.className = view.getClass().getName();
        ViewParent parent = view.getParent();
        obstructingViewInfo.parentClassName = parent != null ? parent.getClass().getName() : null;
        CharSequence contentDescription = view.getContentDescription();
        obstructingViewInfo.contentDescription = contentDescription != null ? contentDescription.toString() : null;
    }

    @Override
    public StateFlow<BeingShownState> getBeingShownFlow() {
        return this.beingShownFlow;
    }

    public final ObstructingViewInfo getObstructingViewInfo() {
        return this.obstructingViewInfo;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        XMediatorLogger.INSTANCE.info_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return ViewabilityFrameLayout.attachedLogMessage();
            }
        });
        // The flag is set before recomputing so that the emitted state sees the new value;
        // onDetachedFromWindow follows the same order.
        this.attached = true;
        // tryEmit on a MutableStateFlow always succeeds, so this UI callback never needs to
        // suspend.
        this.beingShownState.tryEmit(computeVisibilityState("onAttachedToWindow"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        XMediatorLogger.INSTANCE.info_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return ViewabilityFrameLayout.detachedLogMessage();
            }
        });
        this.attached = false;
        this.beingShownState.tryEmit(computeVisibilityState("onDetachedFromWindow"));
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        XMediatorLogger.INSTANCE.info_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return ViewabilityFrameLayout.visibilityLogMessage();
            }
        });
        // Also fires when an ancestor's visibility changes, which isShown reflects in the
        // recomputed state.
        this.beingShownState.tryEmit(computeVisibilityState("onVisibilityChanged"));
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // With the toggle off, the callback is ignored and hasWindowFocus stays at its initial
        // true.
        if (!XMediatorToggles.INSTANCE.getViewabilityWindowFocusEnabled$com_weldedor_android_xmediator_core()) {
            return;
        }
        XMediatorLogger.INSTANCE.info_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return ViewabilityFrameLayout.windowFocusLogMessage(hasWindowFocus);
            }
        });
        this.hasWindowFocus = hasWindowFocus;
        this.beingShownState.tryEmit(computeVisibilityState("onWindowFocusChanged"));
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        super.setOnHierarchyChangeListener(listener);
        XMediatorLogger.INSTANCE.info_brL6HTI(ViewableContainerCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return ViewabilityFrameLayout.hierarchyChangeLogMessage();
            }
        });
        this.beingShownState.tryEmit(computeVisibilityState("setOnHierarchyChangeListener"));
    }

    @Override
    public final BaseEntity checkViewability(BaseAdapterState target) {
        // A hidden container reports IdleStateHolder without measuring anything.
        if (computeVisibilityState(null) == BeingShownState.Hidden) {
            return IdleStateHolder.INSTANCE;
        }
        // The measured view is the first child of the first child; if the first child is not a
        // ViewGroup or has no children, the result is IdleStateHolder.
        View childAt = getChildAt(0);
        ViewGroup viewGroup = null;
        if (childAt instanceof ViewGroup) {
            viewGroup = (ViewGroup) childAt;
        }
        View childAt2 = viewGroup != null ? viewGroup.getChildAt(0) : null;
        // 0 is View.VISIBLE; an invisible, gone or parentless grandchild also leads to
        // IdleStateHolder.
        if (childAt2 != null && childAt2.getVisibility() == 0 && childAt2.getParent() != null) {
            // With obstruction checks off, any visible grandchild counts as not obstructed and all
            // geometry is skipped.
            if (XMediatorToggles.INSTANCE.getViewabilityObstructionDisabled$com_weldedor_android_xmediator_core()) {
                return NotObstructed.INSTANCE;
            }
            // No on-screen area yields DelayModeEarly; otherwise visibleRect now holds the area
            // that isObstructed uses.
            if (!childAt2.getGlobalVisibleRect(this.visibleRect)) {
                return DelayModeEarly.INSTANCE;
            }
            long value;
            // The threshold is a required visible area in pixels: a ratio scales the full size, so
            // 320x50 at 0.5 gives 8,000, while Points gives the area directly. Any other subtype
            // throws.
            if (target instanceof RatioThreshold) {
                value = MathKt.roundToLong((long) childAt2.getWidth() * childAt2.getHeight() * ((RatioThreshold) target).value);
            } else {
                if (!(target instanceof Points)) {
                    throw new NoWhenBranchMatchedException();
                }
                value = ((Points) target).value;
            }
            if ((long) this.visibleRect.width() * this.visibleRect.height() < value) {
                return DelayModeEarly.INSTANCE;
            }
            // Siblings drawn on top must then leave at least the same area uncovered.
            if (isObstructed(childAt2, value)) {
                return DelayModeEarly.INSTANCE;
            }
            return NotObstructed.INSTANCE;
        }
        return IdleStateHolder.INSTANCE;
    }

    /**
     * Fixed message texts for the info logs in the lifecycle callbacks.
     */
    public static final String attachedLogMessage() {
        return "###onAttachedToWindow";
    }

    public static final String detachedLogMessage() {
        return "###onDetachedFromWindow";
    }

    public static final String visibilityLogMessage() {
        return "###onVisibilityChanged";
    }

    public static final String windowFocusLogMessage(boolean hasFocus) {
        return MessageFormatter2.format("###onWindowFocusChanged hasFocus=", hasFocus);
    }

    public static final String hierarchyChangeLogMessage() {
        return "###setOnHierarchyChangeListener";
    }
}
