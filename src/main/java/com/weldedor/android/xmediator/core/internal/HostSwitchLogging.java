/*
 * Defines the logging category for host-switch messages, built from the label "HOST-SWITCH".
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class HostSwitchLogging {
    public static final String hostSwitchCategory = Category.constructor_impl("HOST-SWITCH");
}
