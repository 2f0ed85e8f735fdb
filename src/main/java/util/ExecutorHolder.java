/*
 * Gives report code one access point to ThreadPools.BACKGROUND_EXECUTOR and returns that same
 * executor on every call.
 */
package util;

import java.util.concurrent.ExecutorService;

import app.util.ThreadPools;

/**
 * The shared executor that report work runs on.
 */
public final class ExecutorHolder {

    public static ExecutorService getInstance() {
        return ThreadPools.BACKGROUND_EXECUTOR;
    }
}
