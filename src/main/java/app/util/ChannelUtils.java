/*
 * Stores a channel id and a personalization flag in one lazily built PrefStore, and reads a
 * channel by reflection from ChannelReader, caching it in a static field. Every method first calls
 * PatchProxy.proxy and returns that result instead when isSupported is set. getPrefs is the only
 * path to the store, so every preference read and write goes through one shared instance.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.reflect.Method;

import app.channel.ChannelReader;

/**
 * 渠道ID工具类
 */
public class ChannelUtils {
    public static final String TAG = "ChannelUtils";

    public static final String KEY_CHANNEL_ID="channel_id";
    public static final String PREFS_FILE_NAME="channel_id_file";
    public static final String KEY_IS_PERSONALIZED="isPersonalized";
    public static ChangeQuickRedirect changeQuickRedirect;
    //获取渠道id
    public static String getChannelId(Context context){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,159,new Class[]{Context.class},String.class);
        if(proxyResult.isSupported){
            return (String) proxyResult.result;
        }
        // Returns "" when no channel id has been saved.
        return getPrefs(context).getString(KEY_CHANNEL_ID,"");
    }
    //设置渠道id
    public static void setChannelId(Context context,String channelId){
        if(PatchProxy.proxy(new Object[]{context,channelId},null,changeQuickRedirect,true,158,new Class[]{Context.class,String.class},void.class).isSupported){
            return;
        }
        PrefStore prefStore=getPrefs(context);
        // Skips the write when the new id equals the stored one; TextUtils.equals also treats two
        // nulls as equal.
        if(!TextUtils.equals(prefStore.getString(KEY_CHANNEL_ID,""),channelId)){
            prefStore.putString(KEY_CHANNEL_ID,channelId);
        }
    }
    //设置是否个性化
    public static void setPersonalized(Context context,boolean isPersonalized){
        if(PatchProxy.proxy(new Object[]{context,new Byte(isPersonalized?(byte) 1:(byte) 0)},null,changeQuickRedirect,true,161,new Class[]{Context.class,boolean.class},void.class).isSupported){
            return;
        }
        getPrefs(context).putBoolean(KEY_IS_PERSONALIZED,isPersonalized);
    }
    /**
     * 获取Channel
     */
    public static String cachedChannel;
    public static String getChannel(Context context) {
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,160,new Class[]{Context.class},String.class);
        if(proxyResult.isSupported){
            return (String) proxyResult.result;
        }
        // A found channel is served from memory on later calls. A null result sets the cache back
        // to null, so the next call repeats the lookup.
        if (cachedChannel != null) {
            return cachedChannel;
        }
        // 尝试获取渠道号
        String channelText = null;
        try {
            // Any failure in finding or invoking readChannelId is swallowed, which leaves
            // channelText null.
            Method readChannelId = ChannelReader.class.getMethod("readChannelId", new Class[] { Context.class });
            channelText = (String) readChannelId.invoke(null, new Object[] { context });
            MLog.d(TAG, "channel = " + channelText);
        } catch (Exception e) {
        }
        cachedChannel = channelText;
        return cachedChannel;
    }
    /**
     * volatile lets the double-checked locking in getPrefs hand a fully built PrefStore to other
     * threads.
     */
    public static volatile PrefStore prefs;
    public static PrefStore getPrefs(Context context){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,157,new Class[]{Context.class},PrefStore.class);
        if(proxyResult.isSupported){
            return (PrefStore) proxyResult.result;
        }
        if(prefs==null){
            synchronized(ChannelUtils.class){
                if(prefs==null){
                    // Only the first caller's context builds the store, and contexts passed on
                    // later calls are ignored.
                    prefs=new PrefStore(context,PREFS_FILE_NAME);
                }
            }
        }
        return prefs;
    }

    public static boolean isPersonalized(Context context){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,162,new Class[]{Context.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // Defaults to true until setPersonalized stores a value.
        return getPrefs(context).getBoolean(KEY_IS_PERSONALIZED,true);
    }
}
