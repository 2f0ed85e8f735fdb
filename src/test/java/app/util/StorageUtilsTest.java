/*
 * Checks where StorageUtils places internal and external files, that it creates their folders but
 * not the files, and that the external file depends on WRITE_EXTERNAL_STORAGE.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void internalFileHasItsFolderMadeButNotItself() {
        Application app = RuntimeEnvironment.getApplication();
        // The path is filesDir/logs/a.txt; the logs folder is created here, the file is not, so
        // callers create it themselves.
        File file = StorageUtils.getInternalFile(app, "logs", "a.txt");
        assertEquals(new File(new File(app.getFilesDir(), "logs"), "a.txt"), file);
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());
    }

    @Test
    public void externalFileNeedsTheWritePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts Robolectric's external storage in emulated mode before the permission checks.
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertFalse(StorageUtils.hasPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Without the write permission, getExternalFile returns null instead of a path.
        assertNull(StorageUtils.getExternalFile(app, "dl", "b.apk"));

        // Once Robolectric grants the permission, the file is external storage dir/dl/b.apk and
        // its dl folder exists.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(StorageUtils.hasPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        File file = StorageUtils.getExternalFile(app, "dl", "b.apk");
        assertEquals(new File(new File(Environment.getExternalStorageDirectory(), "dl"), "b.apk"), file);
        assertTrue(file.getParentFile().isDirectory());
    }
}
