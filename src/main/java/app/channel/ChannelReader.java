/*
 * Opens the installed APK read-only, finds its EOCD record, takes the central directory offset
 * from it and reads the 24-byte footer just before that offset. When the footer carries both
 * expected magic values, the block is read whole using the size in the footer. The block is then
 * split into id/value pairs, and the value under the channel id is decoded as text. The file is
 * closed on every path, including when d is thrown.
 */
package app.channel;

import android.content.Context;

import com.xiaomi.gamecenter.channel.st.qw.d;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import apk.signature.ApkSignatureDigester;
import apk.signature.Pair;
import zip.ApkUtil;
import zip.ZipUtil;

/**
 * Reads the channel id that the APK Signing Block of the installed APK holds under entry
 * 1296648281.
 */
public class ChannelReader {
    public static final int CHANNEL_ID = 1296648281;

    /**
     * Returns the UTF-8 value of entry 1296648281, or null when the block has no such entry.
     * Throws d when the APK has no APK Signing Block before its central directory.
     */
    public static String readChannelId(Context context) throws IOException, d {
        try (RandomAccessFile r = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            Pair<ByteBuffer, Long> eocd = ApkUtil.findZipEndOfCentralDirectoryRecord(r);
            long cdOffset = ZipUtil.getZipCentralDirectoryOffset(eocd.getFirst());
            // Footer: the block size (not counting its own leading 8 bytes), then the magic.
            ByteBuffer footer = ApkSignatureDigester.readFileBlock(r, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != 2334950737559900225L
                    || footer.getLong(16) != 3617552046287187010L) {
                throw new d("No APK Signing Block before ZIP Central Directory");
            }
            // The size excludes its own leading 8 bytes, so they are added back. Example: a block
            // holding only a two-byte channel pair has 14 bytes of pair plus 24 of footer, so its
            // size is 38 and it starts 46 bytes before the central directory.
            ByteBuffer block = ApkSignatureDigester.readFileBlock(r, cdOffset - blockSize - 8,
                    (int) (blockSize + 8));
            ByteBuffer value = ApkSignatureDigester.parseIdValuePairs(block).get(CHANNEL_ID);
            if (value == null) {
                return null;
            }
            // The decode starts at arrayOffset plus position and covers remaining bytes, so it
            // reads only the value's own bytes even when the buffer views a larger array.
            return new String(value.array(), value.arrayOffset() + value.position(),
                    value.remaining(), StandardCharsets.UTF_8);
        }
    }
}
