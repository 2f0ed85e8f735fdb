/*
 * Computes an MD5 digest and renders it as 32 lowercase hex characters. The String overload turns
 * its text into bytes and delegates to the byte[] overload, and both first defer to
 * PatchProxy.proxy when it reports isSupported.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5计算工具类
 */
public final class Md5Utils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String md5(String source) {
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{source},null,changeQuickRedirect,true,185,new Class[]{String.class},String.class);
        if(proxyResult.isSupported){
            return (String) proxyResult.result;
        }
        if (source == null) {
            source = "";
        }
        // getBytes() uses the platform default charset, so non-ASCII text is hashed as those
        // bytes.
        return md5(source.getBytes());
    }
    public static String md5(byte[] data) {
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{data},null,changeQuickRedirect,true,184,new Class[]{byte[].class},String.class);
        if(proxyResult.isSupported){
            return (String) proxyResult.result;
        }
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] digest = messageDigest.digest();
            // Signum 1 reads the digest as a positive number. %032X pads it with leading zeros, so
            // a digest that starts with a zero byte still yields 32 digits.
            BigInteger bigInt = new BigInteger(1, digest);
            result = String.format("%1$032X", bigInt);
        } catch (Exception ignore) {
        }
        // If any exception is thrown during hashing, the empty result is returned.
        return result.toLowerCase();
    }
}
