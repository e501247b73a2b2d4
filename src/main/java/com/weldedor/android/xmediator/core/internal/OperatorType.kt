package com.weldedor.android.xmediator.core.internal

/** Comparison operators of capping rule conditions (server codes lt, gt, eq, ne, le, ge). */
enum class OperatorType { LT, GT, EQ, NEQ, LTE, GTE }
