/*
 * Wraps an OkHttp request body so its bytes are gzip-compressed while being written, keeping the
 * wrapped body's content type.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestBody extends RequestBody {
    public final RequestBody body;

    public GzipRequestBody(RequestBody body) {
        this.body = body;
    }

    public MediaType contentType() {
        return this.body.contentType();
    }

    public void writeTo(BufferedSink sink) throws IOException {
        sink.getClass();
        BufferedSink c = Okio.buffer(new GzipSink(sink));
        this.body.writeTo(c);
        // Closing finishes the gzip stream and writes its trailer; without it the compressed
        // output would be incomplete.
        c.close();
    }

    public long contentLength() {
        // The compressed size is unknown until writing finishes, so the length is reported as -1,
        // meaning unknown.
        return -1L;
    }
}
