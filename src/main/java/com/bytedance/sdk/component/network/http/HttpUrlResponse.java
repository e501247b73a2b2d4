/*
 * Adapts an HttpURLConnection result to the SDK's Response type. A response is built either around
 * a live connection, with its message, headers and body read from it on demand, or from a bare
 * status and message with no connection. In the second case headers come back empty and body()
 * returns null. Request metrics, when present, are signalled around each body read and are exposed
 * through metrics(). Failures while opening a body go to ExceptionReporter and are not rethrown.
 */
package com.bytedance.sdk.component.network.http;

import android.text.TextUtils;

import com.bytedance.sdk.component.network.core.NetworkMetrics;
import com.bytedance.sdk.component.network.core.Request;
import com.bytedance.sdk.component.network.core.Response;
import com.bytedance.sdk.component.network.core.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlResponse extends Response {

    HttpURLConnection connection;

    String message;
    Request request;
    final int statusCode;

    String responseId;
    /**
     * Negative sentinels can never fall in the 200–299 range that isSuccessful() accepts.
     */
    public static int CODE_NOT_CONNECTED = -2;
    public static int CODE_UNSET = -1;

    public void setResponseId(String id) {
        this.responseId = id;
    }

    public HttpUrlResponse(HttpURLConnection connection, Request request, int status) {
        this.connection = connection;
        this.request = request;
        this.statusCode = status;
    }

    /**
     * Connection-less form: with connection null, headers() and headerFields() return empty
     * results and body() returns null.
     */
    public HttpUrlResponse(int status, String message, Request request) {
        this.message = message;
        this.request = request;
        this.statusCode = status;
    }

    public HttpUrlResponse(int status, String message, Request request, String responseId) {
        this.message = message;
        this.request = request;
        this.statusCode = status;
        this.responseId = responseId;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public int code() {
        return statusCode;
    }
    
    @Override
    public boolean isSuccessful() {
          // Accepts 200 through 299, since HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so 204
          // passes and 304 does not.
          boolean result = statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE;
       
        return result;
    }

    @Override
    public String message() throws IOException {
        // A message given at construction wins; otherwise the server's reason phrase is read from
        // the connection.
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return connection.getResponseMessage();
    }

    @Override
    public ResponseBody body() {
        // Start and end callbacks surround the whole attempt; the finally block records the end
        // even when null is returned or both attempts fail.
        if(request!=null && request.metrics!=null) {
            request.metrics.onReadBodyStart();
        }
        try {
            if (connection == null) {
                return null;
            }
            try {
                return new HttpResponseBody(connection);
            } catch (Exception e) {
                com.bytedance.sdk.openadsdk.report.ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE40VryMV5X7bArho15RPxROCFLQ=", "des5pwaveciOWdI=", "WeEpjA==", 100);
                // Fall back to the error stream when the regular body cannot be opened.
                InputStream stream;
                // HttpURLConnection throws from its input stream for error statuses, so the error
                // stream is where such a body is read; it is null when the server sent none.
                try {
                    stream = connection.getErrorStream();
                    HttpResponseBody responseBody = new HttpResponseBody(connection, stream);
                    return responseBody;
                } catch (Throwable throwable) {
                    com.bytedance.sdk.openadsdk.report.ExceptionReporter.report(throwable, "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE40VryMV5X7bArho15RPxROCFLQ=", "des5pwaveciOWdI=", "WeEpjA==", 103);
                    throwable.getMessage();
                }
            }
        } finally {
            if(request!=null && request.metrics!=null) {
                request.metrics.onReadBodyEnd();
            }
        }
        // Reached only when both the normal body and the error-stream body failed.
        return null;
    }

    @Override
    public com.bytedance.sdk.component.network.core.Headers headers() {
        if (connection == null) {
            return new com.bytedance.sdk.component.network.core.Headers(new String[]{});
        }
        // Headers take a flat array of alternating names and values, and each value of a
        // multi-valued header adds its own pair. For example, Set-Cookie with values a and b gives
        // [Set-Cookie, a, Set-Cookie, b].
        List<String> headerKeyAndLists = new ArrayList<>();

        Map<String, List<String>> responseHeaderFields = connection.getHeaderFields();

        // Content-Range is left out of partial-content (206) responses.
        for (Map.Entry<String, List<String>> entry : responseHeaderFields.entrySet()) {
            for (String entryValue : entry.getValue()) {
                if ("Content-Range".equalsIgnoreCase(entry.getKey()) && code() == 206) {
                    continue;
                }
                headerKeyAndLists.add(entry.getKey());
                headerKeyAndLists.add(entryValue);
            }
        }
        return new com.bytedance.sdk.component.network.core.Headers(headerKeyAndLists.toArray(new String[headerKeyAndLists.size()]));
    }

    @Override
    public void close() {
        try {
            // Closing goes through body(), so it also fires the metrics read-start and read-end
            // callbacks.
            ResponseBody body = body();
            if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            com.bytedance.sdk.openadsdk.report.ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE40VryMV5X7bArho15RPxROCFLQ=", "des5pwaveciOWdI=", "WOIihgY=", 155);
        }
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
	public NetworkMetrics metrics() {
		if (getRequest()!=null && getRequest().metrics!=null) {
			// Wraps the request's metrics in a new NetworkMetrics; null when the request or its
			// metrics are absent.
			return new NetworkMetrics(getRequest().metrics);
		}
		return null;
	}

    @Override
    public String responseId() {
        return responseId;
    }

    @Override
    public long receivedResponseAtMillis() {
        return 0L;
    }

    @Override
    public Map<String, List<String>> headerFields() {
    	if(connection == null) {
    		return new HashMap<>();
    	}
        return connection.getHeaderFields();
    }

    @Override
    public long sentRequestAtMillis() {
        return 0L;
    }
}
