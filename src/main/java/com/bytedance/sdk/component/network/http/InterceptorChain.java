/*
 * Passes one request along a list of interceptors, each calling proceed() to hand a possibly
 * replaced request to the next.
 */
package com.bytedance.sdk.component.network.http;

import com.bytedance.sdk.component.network.core.AdSourceContinuation;
import com.bytedance.sdk.component.network.core.Request;
import com.bytedance.sdk.component.network.core.Response;

import java.io.IOException;
import java.util.List;

public class InterceptorChain implements AdSourceContinuation.Chain {

    List<AdSourceContinuation> interceptors;

    Request request;

    int index = 0;

    InterceptorChain(List<AdSourceContinuation> mInterceptors, Request mRequest) {
        this.interceptors = mInterceptors;
        this.request = mRequest;
    }

    @Override
    public Request request() {
        return request;
    }

    // Hands the request to the next interceptor; returns null once all are used.
    @Override
    public Response proceed(Request request) throws IOException {
        this.request = request;
        // Incrementing before the lookup means the first proceed() reaches position 1, not 0; with
        // three interceptors, successive calls reach 1, then 2, then return null.
        index++;
        if (index >= interceptors.size()) return null;
        return interceptors.get(index).intercept(this);
    }

}
