/*
 * Checks ApkSignatureDigester against APKs that TestApks builds in memory and writes to a
 * temporary folder. getApkDigest is expected to return the hex digest of the same APK without its
 * channel pair. It should return null when there is no channel pair or no file, throw d for bad
 * layouts and leave no file descriptors open. Parsed pairs are expected to keep file order and to
 * rebuild to identical bytes.
 */
package apk.signature;

import static apk.signature.TestApks.CHANNEL;
import static apk.signature.TestApks.V3;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.xiaomi.gamecenter.channel.st.qw.d;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.ByteEncoder;

public class ApkSignatureDigesterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void digestIsThatOfTheApkWithoutTheChannelEntry() throws Exception {
        // 100 bytes stay below one 8192-byte chunk; 20000 cross several before the block.
        for (int dexSize : new int[]{100, 20000}) {
            byte[] zip = TestApks.zip(dexSize);
            // plain is the expected digest input: the same zip and the same V3 pair but no channel
            // pair, so the two files differ only by the channel entry.
            byte[] plain = TestApks.apk(zip, TestApks.block(V3, "signature"));
            File withChannel = TestApks.write(dir.getRoot(), "c" + dexSize + ".apk",
                    TestApks.apk(zip, TestApks.block(V3, "signature", CHANNEL, "channel-42")));
            File without = TestApks.write(dir.getRoot(), "p" + dexSize + ".apk", plain);

            // Lowercase hex from ByteEncoder, the form in which getApkDigest's result is compared.
            String expected = ByteEncoder.encode(MessageDigest.getInstance("SHA-256").digest(plain));
            assertEquals(expected, ApkSignatureDigester.getApkDigest(withChannel.getPath(), "SHA-256"));
            assertNull(ApkSignatureDigester.getApkDigest(without.getPath(), "SHA-256"));
        }
        // A path with no file behind it is expected to give null rather than an exception.
        assertNull(ApkSignatureDigester.getApkDigest(new File(dir.getRoot(), "none.apk").getPath(), "SHA-256"));
    }

    @Test
    public void digestClosesTheApkFile() throws Exception {
        byte[] zip = TestApks.zip(100);
        String withChannel = TestApks.write(dir.getRoot(), "c.apk",
                TestApks.apk(zip, TestApks.block(V3, "signature", CHANNEL, "ch"))).getPath();
        String without = TestApks.write(dir.getRoot(), "p.apk",
                TestApks.apk(zip, TestApks.block(V3, "signature"))).getPath();
        // Warm-up calls run first, so anything opened once on first use is already part of the
        // baseline count.
        ApkSignatureDigester.getApkDigest(withChannel, "SHA-256");
        ApkSignatureDigester.getApkDigest(without, "SHA-256");
        long open = openFiles();
        for (int i = 0; i < 5; i++) {
            ApkSignatureDigester.getApkDigest(withChannel, "SHA-256");
            ApkSignatureDigester.getApkDigest(without, "SHA-256");
        }
        // Ten more digests over both kinds of APK must leave the descriptor count unchanged.
        assertEquals(open, openFiles());
    }

    private static long openFiles() {
        // The cast ties this check to JVMs whose bean is a UnixOperatingSystemMXBean; on any other
        // JVM it throws ClassCastException.
        return ((com.sun.management.UnixOperatingSystemMXBean)
                ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    @Test
    public void badLayoutsThrowD() throws Exception {
        byte[] zip = TestApks.zip(100);
        byte[] sizesDisagree = TestApks.block(V3, "signature", CHANNEL, "ch");
        // Bumps the low byte of the little-endian leading size, so it no longer matches the
        // trailing size.
        sizesDisagree[0]++;
        byte[] apk = TestApks.apk(zip, TestApks.block(V3, "signature", CHANNEL, "ch"));
        // Builds a copy whose EOCD is moved 20 bytes later, with the ZIP64 locator signature
        // written into the gap exactly 20 bytes before the moved record. The EOCD's central
        // directory offset is left as it was.
        byte[] zip64 = new byte[apk.length + 20];
        System.arraycopy(apk, 0, zip64, 0, apk.length - 22);
        ByteBuffer.wrap(zip64).order(ByteOrder.LITTLE_ENDIAN).putInt(apk.length - 22, 0x07064b50);
        System.arraycopy(apk, apk.length - 22, zip64, apk.length - 2, 22);

        // The cases are a zip with no signing block, a block with the channel pair but no V3 pair,
        // a block whose two sizes disagree, and the ZIP64 layout.
        for (byte[] bad : Arrays.asList(zip, TestApks.apk(zip, TestApks.block(CHANNEL, "ch")),
                TestApks.apk(zip, sizesDisagree), zip64)) {
            // Every case overwrites the same file name.
            File file = TestApks.write(dir.getRoot(), "bad.apk", bad);
            assertThrows(d.class, () -> ApkSignatureDigester.getApkDigest(file.getPath(), "SHA-256"));
        }
    }

    @Test
    public void pairsKeepFileOrderAndRebuildTheBlock() throws Exception {
        // Pair 7 has an empty value, which covers a pair with a zero-length value.
        byte[] block = TestApks.block(CHANNEL, "a", V3, "bc", 7, "");
        Map<Integer, ByteBuffer> pairs = ApkSignatureDigester.parseIdValuePairs(
                ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN));
        // Keys must come back in file order, not sorted by id.
        assertEquals(Arrays.asList(CHANNEL, V3, 7), new ArrayList<>(pairs.keySet()));
        assertEquals(2, pairs.get(V3).remaining());
        // The rebuilt block must match byte for byte, both size fields and the magic included.
        assertArrayEquals(block, ApkSignatureDigester.buildSigningBlock(pairs).array());

        // The first pair claims 100 bytes where only 5 follow.
        ByteBuffer truncated = ByteBuffer.wrap(TestApks.block(V3, "a")).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 8 is the first pair's length field, right after the 8-byte leading size.
        truncated.putLong(8, 100);
        assertThrows(d.class, () -> ApkSignatureDigester.parseIdValuePairs(truncated));
    }
}
