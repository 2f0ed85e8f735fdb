package com.xiaomi.ad.common.util;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: hands the message on to android.util.Log.
 */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
