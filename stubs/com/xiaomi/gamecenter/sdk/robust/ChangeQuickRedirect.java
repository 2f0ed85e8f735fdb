package com.xiaomi.gamecenter.sdk.robust;

/**
 * Stand-in for the hot-patch SDK's redirect type. No patch is ever installed here, so the
 * changeQuickRedirect fields stay null and nothing on this type is called.
 */
public interface ChangeQuickRedirect {
}
