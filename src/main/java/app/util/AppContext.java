/*
 * Keeps a process-wide application Context and an on/off flag in static fields, and forwards
 * feature checks to FeatureSwitch. Until init runs, getAppContext returns null.
 */
package app.util;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import app.feature.FeatureSwitch;

public final class AppContext {
    /**
     * Written only by init, so it stays null until that call.
     */
    public static Context appContext;
    public static boolean enabled = false;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static Context getAppContext(){
        return appContext;
    }
    public static void init(Context context){
        // When PatchProxy.proxy reports isSupported, the method ends here and nothing is stored.
        if(PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,182,new Class[]{Context.class},void.class).isSupported){
            return;
        }
        // Stores the application context of whatever Context is passed, not the passed object
        // itself.
        appContext=context.getApplicationContext();
    }
    public static void setEnabled(boolean enabled){
        AppContext.enabled = enabled;
    }
    public static boolean isFeatureEnabled(){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,183,new Class[0],boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        return FeatureSwitch.isOn();
    }

    public static boolean isEnabled(){
        return enabled;
    }

}
