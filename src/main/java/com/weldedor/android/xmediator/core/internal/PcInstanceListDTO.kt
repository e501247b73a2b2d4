package com.weldedor.android.xmediator.core.internal

/** Purchases report of a stats window: one entry per SKU. */
internal class PcInstanceListDTO(@JvmField val purchases: List<PurchasesStats>)
