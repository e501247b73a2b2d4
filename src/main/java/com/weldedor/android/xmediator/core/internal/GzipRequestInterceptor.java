/*
 * Wraps outgoing OkHttp requests. It acts only when the compression toggle is on and a request has
 * a body but no Content-Encoding header. In that case it swaps the body for a GzipRequestBody,
 * sets the header to gzip and logs the content lengths before and after. Every other request goes
 * down the chain unchanged.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.Level;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 
 * Compresses outgoing request bodies with gzip and adds the Content-Encoding header, when the toggle is on.
 */
public final class GzipRequestInterceptor implements Interceptor {

    /**
     * Receives the size message. Which sink it is depends only on the constructor used.
     */
    public final LogSink logger;

    public GzipRequestInterceptor() {
        this.logger = NoOpLogSink.INSTANCE;
    }

    /**
     * The int argument is ignored. This constructor differs only in logging to XMediatorLogSink
     * instead of NoOpLogSink.
     */
    public GzipRequestInterceptor(int variant) {
        this.logger = XMediatorLogSink.INSTANCE;
    }

    @Override
    public final Response intercept(final Interceptor.Chain chain) throws IOException {
        chain.getClass();
        // The toggle is read on every request, so flipping it affects the next call without
        // rebuilding the client.
        if (!XMediatorToggles.INSTANCE.isRequestBodyCompressionEnabled()) {
            return chain.proceed(chain.request());
        } else {
            Request request = chain.request();
            RequestBody body = request.body();
            // Skipping requests that already carry Content-Encoding keeps a body from being
            // encoded twice. Requests with no body, such as GET requests, are never changed.
            if (body != null && request.header("Content-Encoding") == null) {
                RequestBody compressedBody = new GzipRequestBody(body);
                LogSink logger = this.logger;
                Level level = Level.INFO;
                Category.Companion companion = Category.Companion;
                String tagValue = ApiCompressionLogging.tag;
                companion.getClass();
                // The message is built inside a supplier, so both content lengths are computed
                // only if the sink evaluates it.
                logger.log(level, ApiCompressionLogging.tag, () -> describeCompression(body, compressedBody));
                // The original method is passed back in, so only the body and the header differ
                // from the incoming request.
                return chain.proceed(request.newBuilder().header("Content-Encoding", "gzip").method(request.method(), compressedBody).build());
            } else {
                return chain.proceed(request);
            }
        }
    }

    /**
     * OkHttp's contentLength returns -1 when a body's length is unknown, so either side of the
     * message can read -1.
     */
    public static final String describeCompression(RequestBody body, RequestBody compressedBody) {
        try {
            return "Request compressed: before " + body.contentLength() + " -> after " + compressedBody.contentLength();
        } catch (Throwable thrown) {
            // contentLength declares IOException, which the supplier lambda cannot throw. Any
            // failure is therefore rethrown unchecked rather than wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is erased at runtime, so this cast never fails and the original
        // throwable propagates as it is.
        throw (T) thrown;
    }
}
