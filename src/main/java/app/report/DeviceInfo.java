/*
 * Collects the hashed Android ID, the OS release and the app version name. getInstance builds them
 * from AppContext on its first call and keeps that result for the rest of the process.
 */
package app.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.util.AppContext;
import app.util.Md5Utils;

/**
 * The device fields sent with every POST body, read once through AppContext.
 */
public class DeviceInfo {
    public static DeviceInfo instance;
    public String uid;
    public String os;
    public String appVersion;

    public DeviceInfo(Context context) {
        uid = Md5Utils.md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        os = Build.VERSION.RELEASE;
        try {
            // A failed package lookup is printed and leaves appVersion null instead of failing
            // construction.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two first callers cannot build two instances.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(AppContext.getAppContext());
        }
        return instance;
    }
}
