/*
 * Tests how ChannelUtils reads a channel from the installed APK's signing block and keeps a
 * channel id and a personalisation flag in shared preferences. setUp clears the static
 * cachedChannel and prefs so no value from an earlier test carries over.
 */
package app.util;

import static apk.signature.TestApks.CHANNEL;
import static apk.signature.TestApks.V3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apk.signature.TestApks;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ChannelUtils.cachedChannel = null;
        ChannelUtils.prefs = null;
    }

    @Test
    public void getChannelReadsTheInstalledApk() throws Exception {
        // One zip body is shared; the two APKs differ only in their signing block, with and
        // without a CHANNEL entry.
        byte[] zip = TestApks.zip(100);
        // getChannel reads the file named by applicationInfo.sourceDir, so pointing that at a
        // built APK decides what it finds.
        app.getApplicationInfo().sourceDir = TestApks.write(dir.getRoot(), "a.apk",
                TestApks.apk(zip, TestApks.block(V3, "sig", CHANNEL, "channel-42"))).getPath();
        assertEquals("channel-42", ChannelUtils.getChannel(app));

        // Cleared so the second call reads the new file instead of answering channel-42 from the
        // cache.
        ChannelUtils.cachedChannel = null;
        app.getApplicationInfo().sourceDir = TestApks.write(dir.getRoot(), "b.apk",
                TestApks.apk(zip, TestApks.block(V3, "sig"))).getPath();
        // A V3 block with no channel entry gives null, not an empty string.
        assertNull(ChannelUtils.getChannel(app));
    }

    @Test
    public void channelIdAndPersonalisationAreStored() {
        // Before any set, the id is empty and personalisation is on.
        assertEquals("", ChannelUtils.getChannelId(app));
        assertTrue(ChannelUtils.isPersonalized(app));
        ChannelUtils.setChannelId(app, "1024");
        ChannelUtils.setPersonalized(app, false);
        // The id lands under key channel_id in the prefs file channel_id_file, opened with mode 0.
        assertEquals("1024", app.getSharedPreferences("channel_id_file", 0).getString("channel_id", null));
        assertEquals("1024", ChannelUtils.getChannelId(app));
        assertFalse(ChannelUtils.isPersonalized(app));
    }
}
