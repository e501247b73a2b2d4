package com.weldedor.android.xmediator.core.internal

/** The adapter callbacks of a fullscreen show, as its event detector hears them. */
enum class ShowEvent { SHOW, IMPRESSION, CLICK, EARN_REWARD, DISMISS, FAIL_SHOW }
