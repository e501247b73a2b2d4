/*
 * Base for view-based bottom sheet dialogs whose lifecycle overrides are final, which fixes the
 * order subclasses rely on. onCreate stores the context and calls initData, onCreateView inflates
 * layoutId, and onViewCreated calls initViews, makes the sheet cancelable and installs a back-key
 * handler. Each lifecycle step logs a screen event through AnalyticsLogger, tagged with the
 * concrete class's simple name, and skips it when no context is attached. show adds the sheet
 * through a transaction only when no fragment holds its tag.
 */
package com.brinetia.hex

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

@Deprecated(message = "Migrate UI to Compose")
abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreate before initData runs; as a lateinit, reading it any earlier throws.
     */
    protected lateinit var dialogContext: Context

    /** The sheet's layout, inflated as its view. */
    protected abstract val layoutId: Int

    abstract fun initViews()

    /**
     * Runs from onCreate, before any view exists, so view setup belongs in initViews.
     */
    abstract fun initData()

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogContext = requireContext()
        initData()
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's view is discarded. attachToRoot is false because the fragment machinery
        // attaches the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(layoutId, container, false)
    }

    final override fun onDestroy() {
        super.onDestroy()
        context?.let { AnalyticsLogger.logScreenEvent(it, javaClass.simpleName, "_DESTROY") }
    }

    final override fun onPause() {
        super.onPause()
        context?.let { AnalyticsLogger.logScreenEvent(it, javaClass.simpleName, "_PAUSE") }
    }

    final override fun onResume() {
        super.onResume()
        context?.let { AnalyticsLogger.logScreenEvent(it, javaClass.simpleName, "_RESUME") }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs once the layout is inflated and is the fragment's view, so it can set it up.
        initViews()
        context?.let { AnalyticsLogger.logScreenEvent(it, javaClass.simpleName, "_CREATE") }

        isCancelable = true

        // Only the release of the back key is consumed, which logs _DIALOG_NEGATIVE and dismisses.
        // The press and every other key return false and get default handling.
        dialog?.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                context?.let { AnalyticsLogger.logScreenEvent(it, javaClass.simpleName, "_DIALOG_NEGATIVE") }
                dismiss()
                true
            } else {
                false
            }
        }
    }

    final override fun show(fragmentManager: FragmentManager, tag: String?) {
        val activity = context as? Activity
        if (activity != null && (activity.isFinishing)) {
            return
        }

        // A show with a tag already in the manager does nothing, so there is one sheet per tag.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            try {
                val ft = fragmentManager.beginTransaction()
                ft.add(this, tag)
                ft.commitAllowingStateLoss()

                context?.let { context ->
                    Bundle()
                    AnalyticsLogger.logEvent(
                        context = context,
                        tag = javaClass.simpleName,
                        event = "_DIALOG_SHOW"
                    )
                }
            } catch (e: IllegalStateException) {
                // The transaction threw IllegalStateException, so the sheet is not shown and only
                // the _DIALOG_SHOW_EX event records it.
                context?.let { context ->
                    Bundle()
                    AnalyticsLogger.logEvent(
                        context = context,
                        tag = javaClass.simpleName,
                        event = "_DIALOG_SHOW_EX"
                    )
                }
            }
        }
    }
}
