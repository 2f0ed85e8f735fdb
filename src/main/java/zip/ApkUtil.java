/*
 * Finds the End of Central Directory record by reading the last 22 + 65535 bytes of the file into
 * one little-endian buffer, or the whole file when it is smaller. The buffer is then scanned
 * backward from the last place a record could start. The first match, the one closest to the end,
 * wins, and the result is a slice of that buffer running to the end of the file.
 */
package zip;

import com.xiaomi.gamecenter.channel.st.qw.d;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import apk.signature.Pair;

public final class ApkUtil {
    public static final int EOCD_SIGNATURE = 0x06054b50;
    public static final int EOCD_MIN_SIZE = 22;
    public static final int MAX_COMMENT_SIZE = 0xffff;

    /**
     * Finds the ZIP End of Central Directory record, its comment included, searching back from the
     * end of the file. Returns the little-endian record and its file offset; throws d when there
     * is none.
     */
    public static Pair<ByteBuffer, Long> findZipEndOfCentralDirectoryRecord(RandomAccessFile raf)
            throws IOException, d {
        long fileSize = raf.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new d("APK too small for ZIP End of Central Directory record");
        }
        // Example: a 1000-byte file is read whole, tailOffset is 0, and the scan starts at 978,
        // where a record with no comment ends exactly at 1000.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = ByteBuffer.allocate(tailSize);
        tail.order(ByteOrder.LITTLE_ENDIAN);
        long tailOffset = fileSize - tailSize;
        raf.seek(tailOffset);
        raf.readFully(tail.array(), tail.arrayOffset(), tailSize);
        // A record counts only when its comment length reaches exactly to the end of the file.
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            // Read before the signature check; pos + 21 always lies inside the buffer because pos
            // never exceeds tailSize - 22.
            int commentLength = tail.getShort(pos + 20) & 0xffff;
            if (tail.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_MIN_SIZE + commentLength == tailSize) {
                ByteBuffer eocd = ByteBufferUtil.sliceFromTo(tail, pos, tailSize);
                return Pair.of(eocd, tailOffset + pos);
            }
        }
        throw new d("ZIP End of Central Directory record not found");
    }
}
