package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Request;

/**
 * Reports OkHttp call failures to the global circuit breaker.
 *
 * Only runs while the global circuit breaker toggle is enabled, and only for URLs accepted by
 * {@link WaterfallUrlMatcher#isWaterfallUrl}.
 */
public final class FailureReportingEventListener extends EventListener {
    /**
     * Receives every transport failure that passes both filters; the listener holds no other
     * state.
     */
    public final GlobalCircuitBreaker reporter;

    public FailureReportingEventListener(GlobalCircuitBreaker reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void callFailed(Call call, IOException ioe) {
        // Checked on every failure, so toggling the flag takes effect for the next failed call
        // without rebuilding the client.
        if (!XMediatorToggles.INSTANCE.isGlobalCircuitBreakerEnabled()) return;

        Request request = call.request();
        // Failures on other hosts or paths are never counted.
        if (!WaterfallUrlMatcher.INSTANCE.isWaterfallUrl(request.url())) return;

        // Identify the failing site by host and encoded path, without the query string.
        String site = request.url().host() + request.url().encodedPath();
        reporter.recordTransportFailure(ioe, site);
    }
}
