package com.brinetia.library.analytics.entities

/**
 * Marks the data classes of analytics events (HexAnalyticsData).
 */
interface AnalyticsData
