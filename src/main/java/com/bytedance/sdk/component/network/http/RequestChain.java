/*
 * Network client that turns each Request with a non-empty URL into a RequestTask. Each task is
 * registered either with the RequestTracker for direct dispatch or with the RequestQueue.
 */
package com.bytedance.sdk.component.network.http;

import android.text.TextUtils;

import com.bytedance.sdk.component.network.core.Call;
import com.bytedance.sdk.component.network.core.Dispatcher;
import com.bytedance.sdk.component.network.core.NetClient;
import com.bytedance.sdk.component.network.core.Request;

public class RequestChain extends NetClient {

    public RequestTracker tracker = new RequestTracker();
    /**
     * Field initializers run in declaration order, so tracker is already built when the queue
     * takes its executor.
     */
    public RequestQueue queue = new RequestQueue(tracker.getExecutor());

    public  RequestChain(Builder builder) {
        super(builder);
    }

    @Override
    public Dispatcher dispatcher() {
        return tracker;
    }

    @Override
    public Call newCall(Request request) {
        request.setClient(this);
        // Requests without a non-empty URL get no call, and null is returned.
        if (request == null || request.httpUrl() == null || request.httpUrl().url() == null || TextUtils.isEmpty(request.httpUrl().url().toString())) {
            return null;
        }

        // Requests tagged "setting" never go through the queue.
        if (RequestQueue.executorProvider == null || !RequestQueue.executorProvider.isEnabled() ||
                !queue.shouldUseQueue() || "setting".equals(request.tag())) {
            // The direct path also covers a missing or disabled provider and a queue whose
            // shouldUseQueue() is false; the task goes into the tracker's list.
            RequestTask realCall = new RequestTask(request, tracker);
            tracker.tasks().add(realCall);
            return realCall;
        }
        // Otherwise the task is bound to the queue and added to its task list.
        RequestTask realCall = new RequestTask(request, queue);
        queue.tasks().add(realCall);
        return realCall;
    }
}
