/*
 * Keeps one shared, volatile ad classification visible to all threads, starting as UNKNOWN.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public abstract class AdStatusHolder {
    public static volatile AdClassification status = AdClassification.UNKNOWN;
}
