/*
 * Pairs a session stats report with a purchases report in one holder with final fields; toString
 * prints both fields, so unset parts appear as "null".
 */
package com.weldedor.android.xmediator.core.internal;

public final class BehavioralStatsReport {
    public final SessionStatsReport sessionReport;
    public final PcInstanceListDTO purchasesReport;

    public BehavioralStatsReport(SessionStatsReport sessionReport, PcInstanceListDTO purchasesReport) {
        this.sessionReport = sessionReport;
        this.purchasesReport = purchasesReport;
    }

    @Override
    public final String toString() {
        return "BehavioralStatsReport(sessionReport=" + this.sessionReport + ", purchasesReport=" + this.purchasesReport + ")";
    }
}
