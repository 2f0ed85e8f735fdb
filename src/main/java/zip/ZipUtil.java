/*
 * Reads fields out of an EOCD buffer and checks the file for a ZIP64 locator just before the
 * record. The getters read at fixed offsets from the buffer's position, so they work on a slice
 * that starts at the record. They mask each value so offsets of 2^31 and above stay positive.
 */
package zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public final class ZipUtil {
    public static final int ZIP64_EOCD_LOCATOR_SIGNATURE = 0x07064b50;
    public static final int ZIP64_EOCD_LOCATOR_SIZE = 20;

    /**
     * True when the ZIP64 End of Central Directory Locator signature stands right before the EOCD.
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile raf,
            long eocdOffset) throws IOException {
        // The 20-byte locator must end exactly where the EOCD starts, so an EOCD offset under 20
        // leaves no room for one.
        long locatorPosition = eocdOffset - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorPosition < 0) {
            return false;
        }
        // This moves the file pointer of raf to the locator.
        raf.seek(locatorPosition);
        // RandomAccessFile reads big-endian, so the little-endian signature is reversed.
        return Integer.reverseBytes(raf.readInt()) == ZIP64_EOCD_LOCATOR_SIGNATURE;
    }

    /** The uint32 central directory offset, 16 bytes into the little-endian EOCD. */
    public static long getZipCentralDirectoryOffset(ByteBuffer eocd) {
        // Example: bytes ff ff ff ff read as the int -1 and become 4294967295 after the mask.
        return eocd.getInt(eocd.position() + 16) & 0xffffffffL;
    }

    /** The uint32 central directory size, 12 bytes into the little-endian EOCD. */
    public static long getZipCentralDirectorySizeBytes(ByteBuffer eocd) {
        return eocd.getInt(eocd.position() + 12) & 0xffffffffL;
    }
}
