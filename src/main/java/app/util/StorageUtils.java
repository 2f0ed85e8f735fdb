/*
 * Builds File paths in the app's internal files folder and under the external storage root,
 * creating the folder but not the file itself. It also checks whether the running process holds a
 * permission. getExternalFile relies on hasPermission to require write access, and every method
 * first defers to PatchProxy.proxy when isSupported is set.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;

public final class StorageUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static File getInternalFile(Context context,String folderName,String fileName){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context,folderName,fileName},null,changeQuickRedirect,true,154,new Class[]{Context.class,String.class,String.class},File.class);
        if(proxyResult.isSupported){
            return (File) proxyResult.result;
        }
        File folder=new File(context.getFilesDir(),folderName);
        // Creates the folder and any missing parents. The returned File itself is not created.
        if(!folder.exists()){
            folder.mkdirs();
        }
        return new File(folder.getAbsolutePath(),fileName);
    }
    /**
     * 判断当前App是否拥有指定权限
     */
    public static boolean hasPermission(Context context,String permission){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context,permission},null,changeQuickRedirect,true,156,new Class[]{Context.class,String.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // Checks against this process's own pid and uid, so the answer applies only to the running
        // app.
        if(context.checkPermission(permission,Process.myPid(),Process.myUid())==PackageManager.PERMISSION_GRANTED){
            return true;
        }else
            return false;
    }
    /**
     * 获取外部(SDCard)文件folderName/fileName的全路径
     */
    public static File getExternalFile(Context context,String folderName,String fileName){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{context,folderName,fileName},null,changeQuickRedirect,true,155,new Class[]{Context.class,String.class,String.class},File.class);
        if(proxyResult.isSupported){
            return (File) proxyResult.result;
        }
        //全路径
        File file=null;
        //判断当前环境是否是模拟存储，
        if(Environment.isExternalStorageEmulated()&& hasPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            File folder=new File(Environment.getExternalStorageDirectory(),folderName);
            if(!folder.exists()){
                folder.mkdirs();
            }
            // Builds only a path, folderName under the external storage root and then fileName,
            // without creating the file.
            file=new File(folder.getAbsolutePath(),fileName);
        }
        return file;
    }
}
