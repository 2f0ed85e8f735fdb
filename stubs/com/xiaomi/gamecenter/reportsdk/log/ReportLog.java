package com.xiaomi.gamecenter.reportsdk.log;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the report SDK's log file, kept under the app's files dir. Nothing is written to it
 * by the report code.
 */
public class ReportLog {
    public final File file;

    public ReportLog(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
    }
}
