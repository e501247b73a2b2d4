/*
 * Two confirmation dialogs built the same way: onConfirm runs only from the positive button, and
 * Cancel only dismisses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.app.AlertDialog
import com.drabenex.xmediator.core.R

/** Confirmation dialogs of the AB test screens. */
internal object ABTestDialogHelper {
    /**
     * The reset confirmation. The caller supplies what a reset does through onConfirm.
     */
    fun showResetGroupDialog(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.com_weldedor_string_ab_testing_reset_dialog_title)
            .setMessage(R.string.com_weldedor_string_ab_testing_reset_dialog_message)
            .setPositiveButton(R.string.com_weldedor_string_ab_testing_reset) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    /**
     * The group name fills the message's format argument, so the dialog names the group about to
     * be forced.
     */
    fun showForceGroupDialog(activity: Activity, group: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.com_weldedor_string_ab_testing)
            .setMessage(activity.getString(R.string.com_weldedor_string_ab_testing_force_dialog_message, group))
            .setPositiveButton(R.string.com_weldedor_string_ab_testing_force) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }
}
