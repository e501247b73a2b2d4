/*
 * Turns API calls and their failures into ApiSuccess or ApiError values for an ApiResultHandler.
 * handleResponse runs a suspend request and parses its body as JSON. It then either unwraps the
 * "data" object or routes an error body to handleErrorBody, and anything thrown goes to the
 * handler's toErrorResult. handleError sorts exceptions by type and also sends 4xx bodies through
 * handleErrorBody, which is the only place reportError is called. The object holds no state, so
 * its functions can be called in any order.
 */
package com.brinetia.common.api.configuration

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brinetia.common.api.model.ApiResult.ApiError
import com.brinetia.common.api.model.ApiResult.ApiSuccess
import com.brinetia.common.api.util.ApiUtils
import com.brinetia.hex.ApiRequest
import com.brinetia.hex.JsonHelper
import com.brinetia.hex.NetworkDetails
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

interface ApiResultHandler<T> {
    fun onSuccess(result: Any)
    /**
     * handleResponse returns this value directly when the request, body reading or JSON conversion
     * throws, so implementations decide how those failures look to callers.
     */
    fun toErrorResult(throwable: Throwable, context: Context): ApiError
    fun reportError(context: Context, errorCode: Int, errorDomain: String, errorMsg: String)

    @Suppress("ktlint:no-empty-first-line-in-class-body", "ktlint:no-blank-line-before-rbrace")
    object ApiResponseUtils {
        // ---------- Success path ----------

        /**
         * Runs the request and passes its result to [ApiResultHandler.onSuccess].
         */
        suspend fun execute(request: ApiRequest, context: Context): Any {
            // The fetched result is returned unchanged after onSuccess; nothing here catches, so
            // an exception from fetch or onSuccess reaches the caller.
            val result = request.fetch(context)
            request.onSuccess(result)
            return result
        }

        /**
         * Parse body -> if error JSON present, build ApiError; otherwise wrap its data into [ApiSuccess].
         */
        suspend fun handleResponse(handler: ApiResultHandler<*>, context: Context, request: suspend () -> ResponseBody): Any {
            return try {
                val response = request()
                // The raw body is read through ApiUtils.bodyReader before JSON conversion, so an
                // unreadable or non-JSON body throws and ends up in the catch below.
                val body = JsonHelper.toJsonObject(ApiUtils.bodyReader.read(response))
                if (JsonHelper.hasError(body)) {
                    handleErrorBody(handler, context, body)
                } else {
                    val data = JsonHelper.optObject("data", body)
                    // Without a data object the whole body is used.
                    val resolveData = data ?: body

                    ApiSuccess(resolveData)
                }
            } catch (t: Throwable) {
                // Map any request/parsing error to ApiError.
                handler.toErrorResult(t, context)
            }
        }

        /**
         * Helper to wrap any payload into [ApiSuccess].
         */
        fun wrapSuccess(data: Any?, context: Context): ApiSuccess = ApiSuccess(data)


        // ---------- Error path ----------

        /**
         * Convert any [throwable] into [ApiError].
         */
        fun handleError(handler: ApiResultHandler<*>, throwable: Throwable, context: Context): ApiError {
            return try {
                when (throwable) {
                    is IOException -> {
                        // NetworkDetails supplies domain, message and code for the current
                        // connectivity state, destructured in that order; the code is converted to
                        // Int for ApiError.
                        val (domain, msg, code) =
                            NetworkDetails.getInstance().describe(context)
                        ApiError(code.toInt(), domain, msg)
                    }

                    is HttpException -> {
                        val status = throwable.code()
                        val errorBody = throwable.response()?.errorBody()
                        // Only client errors that carry a body are parsed as error JSON. For
                        // example, a 404 whose body is {"err":{"code":17}} reports and returns
                        // code 17 with an empty domain and message, while a 500 takes the else
                        // branch.
                        if (status in 400..499 && errorBody != null) {
                            handleErrorBody(handler, context, JsonHelper.toJsonObject(ApiUtils.bodyReader.read(errorBody)))
                        } else {
                            val msgFromBody = errorBody?.string()
                            val msg = throwable.message()
                            // Prefers the exception's own message; when that is null or empty, the
                            // raw error body text is used instead.
                            val message = if (msg.isNullOrEmpty()) msgFromBody else throwable.message()
                            ApiError(status, message, 2)
                        }
                    }

                    else -> ApiError(null, throwable.message, 3)
                }
            } catch (e: Exception) {
                // Exceptions raised while mapping, such as a 4xx body that is not valid JSON,
                // become an ApiError here instead of propagating.
                ApiError(null, e.message, 3)
            }
        }

        /**
         * Builds an [ApiError] from the "err" object of [body] and reports it to the handler.
         */
        fun handleErrorBody(handler: ApiResultHandler<*>, context: Context, body: JSONObject): ApiError {
            // A body with no error is turned into an error whose message is the whole JSON text,
            // and reportError is not called for it.
            if (!JsonHelper.hasError(body)) {
                return ApiError(null, body.toString(), 3)
            }
            val err = JsonHelper.optObject("err", body)
            // Missing fields fall back to code 0 and empty strings, so a partial err object is
            // still reported.
            val errorCode = JsonHelper.optInt(err, "code", 0)
            val errorDomain = JsonHelper.optString(err, "domain", "")
            val errorMsg = JsonHelper.optString(err, "msg", "")
            handler.reportError(context, errorCode, errorDomain, errorMsg)
            return ApiError(errorCode, errorDomain, errorMsg)
        }

        /**
         * Whether the active network uses Wi-Fi, cellular or ethernet.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or no capabilities for it, means false.
            val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) } ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        }

    }
    class ReservedHolder
}
