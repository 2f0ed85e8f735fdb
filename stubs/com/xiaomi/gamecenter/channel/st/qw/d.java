package com.xiaomi.gamecenter.channel.st.qw;

/**
 * Stand-in for the channel SDK's checked exception, thrown when an APK's layout check fails.
 */
public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
