/*
 * An OkHttp interceptor that logs responses. A success gets a debug line with its code and URL. A
 * failure's body is read as text and replaced by a fresh copy so the caller can still read it. The
 * failure is then logged at info with the body's JSON fields, or as "no data" if the body is not a
 * JSON object.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.HelperMethodsKt;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.io.IOException;
import java.util.Iterator;

import kotlin.text.Charsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorLoggingInterceptor implements Interceptor {
    public static final ErrorLoggingInterceptor INSTANCE = new ErrorLoggingInterceptor();

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        chain.getClass();
        final Response proceed = chain.proceed(chain.request());
        String str = null;
        if (proceed.isSuccessful()) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(HelperMethodsKt.NETWORK_CATEGORY, () -> successMessage(proceed));
            return proceed;
        }
        ResponseBody body = proceed.body();
        // Both calls return the response's one body. The first is kept for its content type and
        // for closing once the text has been read.
        ResponseBody body2 = proceed.body();
        if (body2 != null) {
            // string() consumes the body, so the returned response must carry a new body built
            // from this text.
            str = body2.string();
        }
        Response.Builder newBuilder = proceed.newBuilder();
        if (body != null && str != null) {
            ResponseBody.Companion companion = ResponseBody.Companion;
            MediaType contentType = body.contentType();
            // The copy keeps the original media type and holds the text re-encoded as UTF-8.
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            bytes.getClass();
            newBuilder.body(companion.create(contentType, bytes));
        }
        Response build = newBuilder.build();
        try {
            // Any exception from formatting or logging is swallowed, so logging never changes the
            // response the caller gets.
            logFailureBody(proceed, str);
        } catch (Exception unused) {
        }
        // The original body is closed; the returned response carries the copy instead.
        if (body != null) {
            body.close();
        }
        return build;
    }

    public static void logFailureBody(final Response response, final String str) {
        String str2;
        // Null text, meaning a failure without a body, logs nothing.
        if (str != null) {
            String str3 = "no data";
            try {
                StringBuilder sb = new StringBuilder();
                // Example: the body {"code":5,"msg":"x"} gives "Error: [code=5,msg=x,]", with a
                // trailing comma after the last pair.
                JSONObject jsonObject = new JSONObject(str);
                sb.append("Error: [");
                Iterator<String> keys = jsonObject.keys();
                keys.getClass();
                while (keys.hasNext()) {
                    String next = keys.next();
                    sb.append(next + '=' + jsonObject.get(next));
                    sb.append(",");
                }
                sb.append("]");
                str2 = sb.toString();
            } catch (JSONException unused) {
                str2 = str3;
            }
            final String message = str2;
            XMediatorLogger.INSTANCE.info_brL6HTI(HelperMethodsKt.NETWORK_CATEGORY, () -> failureMessage(response, message));
        }
    }

    public static final String successMessage(Response response) {
        return "Request successful: " + response.code() + " url: " + response.request().url();
    }

    public static final String failureMessage(Response response, String str) {
        return "Request failed: code=" + response.code() + " url: " + response.request().url() + ", " + str;
    }
}
