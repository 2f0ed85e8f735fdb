package com.xiaomi.gamecenter.sdk.robust;

/**
 * Stand-in for the hot-patch SDK's call result: isSupported tells whether a patch handled the
 * call, and result holds what it returned.
 */
public class PatchProxyResult {
    public boolean isSupported = false;
    public Object result = null;
}
