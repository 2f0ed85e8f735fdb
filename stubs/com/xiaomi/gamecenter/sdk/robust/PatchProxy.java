package com.xiaomi.gamecenter.sdk.robust;

/**
 * Stand-in for the hot-patch SDK's entry hook. No patch is ever installed, so every call answers
 * a result that is not supported, and the caller runs its own body.
 */
public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        return new PatchProxyResult();
    }
}
