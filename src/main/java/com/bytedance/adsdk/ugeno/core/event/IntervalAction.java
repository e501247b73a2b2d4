/*
 * Invokes the configured action after an interval and, when "repeat" is set, again after each
 * further interval. start resolves "interval" (default "8000") as an expression against the
 * component's data, parses it as milliseconds and posts message 1001 to a main-looper handler.
 * Each delivery calls the callback and then either posts the next message or clears pending ones.
 */
package com.bytedance.adsdk.ugeno.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.adsdk.ugeno.core.ActionCallback;
import com.bytedance.adsdk.ugeno.core.ActionData;
import com.bytedance.adsdk.ugeno.util.WeakHandler;
import com.bytedance.adsdk.ugeno.expression.ExpressionUtil;

import org.json.JSONObject;

/**
 * 定时执行消息
 */
public class IntervalAction implements WeakHandler.MessageCallback {

    private Context context;
    private ActionData data;
    private com.bytedance.adsdk.ugeno.component.ViewComponent viewContext;
    private ActionCallback callback;
    /**
     * Read in start only after the interval parses, so a bad interval leaves it false and nothing
     * is scheduled.
     */
    private boolean repeat;

    private Handler handler = new WeakHandler(Looper.getMainLooper(), IntervalAction.this);
    private int intervalMs;

    public IntervalAction(Context context, ActionData data, com.bytedance.adsdk.ugeno.component.ViewComponent viewContext) {
        this.context = context;
        this.data = data;
        this.viewContext = viewContext;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (null == data) return;

        JSONObject dataObj = data.getJson();
        String interval = dataObj.optString("interval", "8000");
        interval = ExpressionUtil.evaluate(interval, viewContext.getData());

        try {
            intervalMs = Integer.parseInt(interval);
            repeat = dataObj.optBoolean("repeat");
            handler.sendEmptyMessageDelayed(1001, intervalMs);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                if (null != callback) {
                    callback.onAction(data, viewContext, viewContext);
                }
                // With "2000" and repeat true, the callback runs at about 2 s, 4 s, 6 s and so on,
                // each delivery posting the next. Rescheduling continues even when no callback is
                // set.
                if (repeat) {
                    handler.sendEmptyMessageDelayed(1001, intervalMs);
                } else {
                    handler.removeMessages(1001);
                }
                break;
        }
    }
}
