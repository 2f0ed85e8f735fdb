/*
 * Builds byte arrays for tests: a real zip from ZipOutputStream, an APK Signing Block from
 * id/value pairs, and an APK made by splicing that block in front of the zip's central directory.
 * Every multi-byte field is written little-endian through le.
 */
package apk.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds APK files in code: zip entries, an optional APK Signing Block, the CD and the EOCD. */
public final class TestApks {
    public static final int V3 = -262969152;
    public static final int CHANNEL = 1296648281;

    /** A zip with a manifest entry and a classes.dex entry of dexSize random bytes. */
    public static byte[] zip(int dexSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] dex = new byte[dexSize];
            // A fixed seed gives the same dex bytes on every call, so APKs built from separate zip
            // calls of one size match.
            new Random(7).nextBytes(dex);
            zip.write(dex);
        }
        return out.toByteArray();
    }

    /** An APK Signing Block of the given id, value pairs (Integer id, String value). */
    public static byte[] block(Object... idValues) {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (int i = 0; i < idValues.length; i += 2) {
            byte[] value = ((String) idValues[i + 1]).getBytes(StandardCharsets.UTF_8);
            // Each pair is an 8-byte length that covers id and value (4 + value length), then the
            // 4-byte id, then the value bytes.
            pairs.writeBytes(le(12 + value.length).putLong(4 + value.length)
                    .putInt((Integer) idValues[i]).put(value).array());
        }
        // Example: one pair with value "ch" takes 8 + 4 + 2 = 14 bytes, so size is 38, and the
        // array is 46 bytes because the leading size field is not counted in size.
        long size = pairs.size() + 24;
        return le((int) size + 8).putLong(size).put(pairs.toByteArray()).putLong(size)
                .putLong(2334950737559900225L).putLong(3617552046287187010L).array();
    }

    /** The zip with block inserted before its central directory and the EOCD's CD offset moved. */
    public static byte[] apk(byte[] zip, byte[] block) {
        // Takes the EOCD to be the last 22 bytes, which holds because ZipOutputStream writes no
        // archive comment unless one is set.
        int eocd = zip.length - 22;
        int cdOffset = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        ByteBuffer apk = le(zip.length + block.length);
        apk.put(zip, 0, cdOffset).put(block).put(zip, cdOffset, zip.length - cdOffset);
        // Example: a 500-byte zip with its central directory at 400 and a 46-byte block gets CD
        // offset 446, written at 478 + 46 + 16 = 540.
        apk.putInt(eocd + block.length + 16, cdOffset + block.length);
        return apk.array();
    }

    public static File write(File dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
