/*
 * Runs one configured action once, after a delay. start reads "delay", resolves it as an
 * expression against the component's data, parses it as milliseconds and posts message 1001. When
 * that message arrives, an "onAnimation" entry builds an animator set for the node named by
 * "nodeId" and starts it. Any other type goes to the callback given through setCallback.
 */
package com.bytedance.adsdk.ugeno.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.adsdk.ugeno.core.ActionCallback;
import com.bytedance.adsdk.ugeno.core.ActionData;
import com.bytedance.adsdk.ugeno.core.AnimationRunner;
import com.bytedance.adsdk.ugeno.core.AnimatorSetParser;
import com.bytedance.adsdk.ugeno.util.WeakHandler;
import com.bytedance.adsdk.ugeno.expression.ExpressionUtil;

import org.json.JSONObject;

/**
 * 延时消息处理器
 */
public class DelayAction implements WeakHandler.MessageCallback {

    private Context context;
    private ActionData data;
    private com.bytedance.adsdk.ugeno.component.ViewComponent viewContext;
    private ActionCallback callback;

    /**
     * Bound to the main looper, so handleMessage and the animation or callback it triggers run on
     * the UI thread.
     */
    private Handler handler = new WeakHandler(Looper.getMainLooper(), DelayAction.this);
    private int delayMs;

    public DelayAction(Context context, ActionData data, com.bytedance.adsdk.ugeno.component.ViewComponent viewContext) {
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
        String delay = dataObj.optString("delay");
        delay = ExpressionUtil.evaluate(delay, viewContext.getData());

        try {
            // "1500" posts the message 1.5 s later, while a value that is not an integer, such as
            // "1.5s", leaves nothing scheduled and the action never runs.
            delayMs = Integer.parseInt(delay);
            handler.sendEmptyMessageDelayed(1001, delayMs);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                JSONObject dataObj = data.getJson();
                if(TextUtils.equals(dataObj.optString("type"), "onAnimation")) {
                    String nodeId = dataObj.optString("nodeId");
                    JSONObject animatorSetData = dataObj.optJSONObject("animatorSet");
                    com.bytedance.adsdk.ugeno.component.ViewComponent targetView = viewContext.findRoot(viewContext).findById(nodeId);
                    // An unknown nodeId skips the animation, and the callback is not used in its
                    // place.
                    if (targetView != null) {
                        AnimatorSetParser animatorSet = AnimatorSetParser.parse(animatorSetData, targetView);
                        new AnimationRunner(targetView.getView(), animatorSet).start();
                    }
                } else if (callback != null) {
                    callback.onAction(data, viewContext, viewContext);
                }
                // Removes any other pending 1001 message, so if start ran twice before the first
                // delivery, the action runs only once.
                handler.removeMessages(1001);
                break;
        }
    }
}
