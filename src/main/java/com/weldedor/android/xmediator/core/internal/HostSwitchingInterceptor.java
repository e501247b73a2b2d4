/*
 * OkHttp interceptor that, when host switching is on, sends each request to the base URL the
 * HostHealthMonitor currently gives. Every outcome goes back to the monitor: responses to
 * onResponse and I/O failures to onConnectionFailure. Both receive the URL that was actually sent.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostSwitchingInterceptor implements Interceptor {
    public final HostHealthMonitor hostProvider;

    public HostSwitchingInterceptor(HostHealthMonitor hostSwitcher) {
        this.hostProvider = hostSwitcher;
    }

    @Override // okhttp3.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        chain.getClass();
        // With the toggle off, the request passes through unchanged and the monitor hears nothing
        // about the outcome.
        if (!XMediatorToggles.INSTANCE.getHostSwitchingEnabled()) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        HttpUrl hostUrl = HttpUrl.Companion.parse(this.hostProvider.getBaseUrl());
        HttpUrl switchedUrl;
        // If the base URL cannot be parsed, the original request URL is kept.
        if (hostUrl == null) {
            switchedUrl = null;
        } else {
            // Keep the path and query, only move scheme, host and port to the current host
            switchedUrl = request.url().newBuilder().scheme(hostUrl.scheme()).host(hostUrl.host()).port(hostUrl.port()).build();
        }
        if (switchedUrl != null) {
            Request switchedRequest = request.newBuilder().url(switchedUrl).build();
            if (switchedRequest != null) {
                request = switchedRequest;
            }
        }
        try {
            Response response = chain.proceed(request);
            this.hostProvider.onResponse(response, request.url());
            return response;
        } catch (IOException e) {
            this.hostProvider.onConnectionFailure(e, request.url());
            throw e;
        }
    }
}
