/*
 * Tells a tap from a drag. ACTION_DOWN stores the touch point, and ACTION_MOVE flags a drag once
 * either axis passes the system touch slop. ACTION_UP fires the action callback only when no drag
 * was flagged and the release is still within the slop.
 */
package com.bytedance.adsdk.ugeno.core.event;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.bytedance.adsdk.ugeno.core.ActionCallback;
import com.bytedance.adsdk.ugeno.core.ActionData;

/**
 * 点击事件数据处理器
 */
public class ClickAction {

    private Context context;
    private ActionData actionData;

    private float downX;
    private float downY;
    private final int touchSlop;

    /**
     * Set by a move past the slop and cleared on the next ACTION_UP or ACTION_CANCEL, so a drag
     * suppresses only the click that ends it.
     */
    private boolean moved;

    public ClickAction(Context context, ActionData actionData) {
        this.context = context;
        this.actionData = actionData;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(ActionCallback callback,
                                com.bytedance.adsdk.ugeno.component.ViewComponent viewContext,
                                MotionEvent event) {
        // The action is not masked, so multi-pointer codes match no case and fall through to
        // return true.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                // Each axis is checked on its own: with a slop of 24 px, a 30 px horizontal shift
                // marks a drag even with no vertical change.
                if (Math.abs(curX - downX) >= touchSlop || Math.abs(curY - downY) >= touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    moved = false;
                    // Returns false so the release of a drag is reported as unhandled rather than
                    // as a click.
                    return false;
                }
                float upX = event.getX();
                float upY = event.getY();
                if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                    if (null != callback) {
                        callback.onAction(actionData, viewContext, viewContext);
                        return true;
                    }
                } else {
                    moved = false;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                break;
        }
        return true;
    }
}
