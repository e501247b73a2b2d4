/*
 * Pairs a response InputStream with the HttpURLConnection it came from, so that closing the stream
 * also releases the connection. Every read, skip, mark and query method passes through to the
 * wrapped stream. When that stream is null they fall back to end-of-stream or empty answers, so
 * callers can drain it without null checks.
 */
package com.bytedance.sdk.component.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ConnectionInputStream extends InputStream implements AutoCloseable {
    InputStream stream;
    HttpURLConnection connection;

    public ConnectionInputStream(InputStream responseStream, HttpURLConnection conn) {
        stream = responseStream;
        connection = conn;
    }

    /**
     * With no stream this returns -1, so a loop waiting for end of stream stops.
     */
    @Override
    public int read() throws IOException {
        if (stream != null) {
            return stream.read();
        }
        return -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (stream != null) {
            return stream.read(b);
        }
        return -1;
    }

    /**
     * Same -1-on-null rule as read(); an absent stream reads as end of stream.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (stream != null) {
            return stream.read(b, off, len);
        }
        return -1;
    }

    /**
     * With no stream, zero bytes are skipped, matching available() reporting nothing buffered.
     */
    @Override
    public long skip(long n) throws IOException {
        if (stream != null) {
            return stream.skip(n);
        }
        return 0;
    }

    @Override
    public int available() throws IOException {
        if (stream != null) {
            return stream.available();
        }
        return 0;
    }

    // Closing the stream also disconnects the underlying connection.
    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            // Nulling each field after use makes a second close() do nothing instead of closing or
            // disconnecting twice.
            stream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (stream != null) {
            stream.mark(readlimit);
        }
    }

    @Override
    public void reset() throws IOException {
        if (stream != null) {
            stream.reset();
        }
    }

    @Override
    public boolean markSupported() {
        // Without a stream, marking is reported as unsupported, and reset() then does nothing.
        if (stream != null) {
            return stream.markSupported();
        }
        return false;
    }
}
