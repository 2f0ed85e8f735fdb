package com.xiaomi.gamecenter.reportsdk;

/**
 * Stand-in for the report SDK's report type: the two kinds the report code tells apart.
 */
public enum ReportType {
    VIEW,
    JARCRASH
}
