package com.xiaomi.ad.mediation.sdk;

/**
 * Stand-in for the ad SDK's string helper. It returns its argument as given and decodes nothing.
 */
public class ck {

    public static String a(String s) {
        return s;
    }
}
