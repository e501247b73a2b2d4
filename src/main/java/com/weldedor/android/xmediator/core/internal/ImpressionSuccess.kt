package com.weldedor.android.xmediator.core.internal

/** The banner stayed viewable for the configured time: its impression counts. */
internal object ImpressionSuccess : ImpressionResult()
