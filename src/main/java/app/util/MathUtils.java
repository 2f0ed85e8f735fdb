/*
 * Number helpers for clamping, drawing random longs in a range, making random hex ids and
 * comparing decimals, doubles and floats by value. randomLong builds on randomLongInRange, and
 * newRandomId hashes a random UUID through Md5Utils. Each method first calls PatchProxy.proxy and
 * returns that result instead when isSupported is set.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.math.BigDecimal;
import java.util.Random;
import java.util.UUID;

public final class MathUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static int clamp(int value,int min,int max){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Integer(value),new Integer(min),new Integer(max)},null,changeQuickRedirect,true,201,new Class[]{int.class,int.class,int.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // Raises value to min, then lowers it to max: clamp(15, 0, 10) gives 10 and clamp(-3, 0,
        // 10) gives 0. If min exceeds max, the result is max.
        return Math.min(Math.max(value, min), max);
    }
    public static long clamp(long value,long min,long max){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Long(value),new Long(min),new Long(max)},null,changeQuickRedirect,true,200,new Class[]{long.class,long.class,long.class},long.class);
        if(proxyResult.isSupported){
            return (Long) proxyResult.result;
        }
        return Math.min(Math.max(value, min), max);
    }
    public static long randomLong(long range){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Long(range)},null,changeQuickRedirect,true,203,new Class[]{long.class},long.class);
        if(proxyResult.isSupported){
            return (Long) proxyResult.result;
        }
        // The draw runs from 0 up to range, and a negative range is handled by the swap in
        // randomLongInRange.
        return randomLongInRange(0,range);
    }
    public static long randomLongInRange(long min,long max){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Long(min),new Long(max)},null,changeQuickRedirect,true,204,new Class[]{long.class,long.class},long.class);
        if(proxyResult.isSupported){
            return (Long) proxyResult.result;
        }
        // Returning early on equal bounds also keeps the modulo below from dividing by zero.
        if(min==max){
            return min;
        }
        // The swap lets callers give the bounds in either order.
        if(min>max){
            long temp=min;
            min=max;
            max=temp;
        }
        // A new Random is made on each call. With min 3 and max 7, a draw of 10 gives 10 % 4 + 3 =
        // 5, so non-negative draws land in 3 to 6.
        return Math.abs(new Random().nextLong())%(max-min)+min;
    }
    public static String newRandomId(){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,202,new Class[0],String.class);
        if(proxyResult.isSupported){
            return (String) proxyResult.result;
        }
        // Produces the lowercase hex MD5 of a fresh random UUID string.
        return Md5Utils.md5(UUID.randomUUID().toString());
    }

    public static int compareDecimalStrings(String decimalStr1,String decimalStr2){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{decimalStr1,decimalStr2},null,changeQuickRedirect,true,205,new Class[]{String.class,String.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // compareTo ignores scale, so "1.0" and "1.00" compare as 0. Text that is not a valid
        // decimal throws NumberFormatException.
        return new BigDecimal(decimalStr1).compareTo(new BigDecimal(decimalStr2));
    }
    public static int compareDouble(double d1,double d2){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Double(d1),new Double(d2)},null,changeQuickRedirect,true,206,new Class[]{double.class,double.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // BigDecimal(double) takes the exact binary value of each argument. NaN or an infinity
        // makes it throw NumberFormatException.
        return new BigDecimal(d1).compareTo(new BigDecimal(d2));
    }
    public static int compareFloat(float f1,float f2){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{new Float(f1),new Float(f2)},null,changeQuickRedirect,true,207,new Class[]{float.class,float.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // The floats widen to double, then follow the same rules as compareDouble.
        return new BigDecimal(f1).compareTo(new BigDecimal(f2));
    }

}
