/*
 * Coroutine exception handler that writes each uncaught coroutine exception to the error log under
 * the banner debug category.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.BannerDebugCategory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The only value of this parameter type is the CoroutineExceptionHandler key, under which
 * coroutines look up this element in their context.
 */
class BannerExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The context is not used; only the exception goes into the message.
        XMediatorLogger.error(Category(BannerDebugCategory.tag), CoroutineExceptionMessage(exception))
    }
}
