/*
 * Computes a digest of an APK file as if the channel entry were absent from its APK Signing Block.
 * getApkDigest finds the End of Central Directory (EOCD), checks that the Central Directory
 * directly follows the signing block, and reads that block. It splits the block into id-value
 * pairs with parseIdValuePairs and, when a channel entry is present, rebuilds the block without it
 * via buildSigningBlock. It then streams the file through a MessageDigest, hashing the rebuilt
 * block in place of the original and writing a Central Directory offset adjusted to the shorter
 * block. The instance fields are set only by the constructor; none of the static methods read
 * them.
 */
package apk.signature;

import com.xiaomi.gamecenter.channel.st.qw.d;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import zip.ApkUtil;
import zip.ByteBufferUtil;
import zip.ZipUtil;

import util.ByteEncoder;

import app.channel.ChannelReader;

/**
 * Holds a header region and a footer region of a file, with their absolute offsets and the total
 * file size; nothing in this class reads these fields after construction.
 */
public class ApkSignatureDigester {

    public final ByteBuffer headerBuffer;
    public final ByteBuffer footerBuffer;
    public final long headerOffset;
    public final long footerOffset;

    public final long fileSize;

    public ApkSignatureDigester(ByteBuffer headerBuffer, long headerOffset, long footerOffset, long fileSize, ByteBuffer footerBuffer) {
        this.headerBuffer = headerBuffer;
        this.headerOffset = headerOffset;
        this.footerOffset = footerOffset;
        this.fileSize = fileSize;
        this.footerBuffer = footerBuffer;
    }

    /**
     * Returns the encoded digest, or null when the file does not exist or its signing block has no
     * channel entry. It throws d on any layout check that fails; digestAlgorithm must be a name
     * MessageDigest accepts, or NoSuchAlgorithmException is thrown.
     */
    public static String getApkDigest(String entryInputFile, String digestAlgorithm) throws d,
            IOException, NoSuchAlgorithmException {
        File apk = new File(entryInputFile);
        if (!apk.exists()) {
            return null;
        }

        try (RandomAccessFile r = new RandomAccessFile(apk, "r")) {
            // 1.读取 EOCD 及其偏移位置
            Pair<ByteBuffer, Long> eocd = ApkUtil.findZipEndOfCentralDirectoryRecord(r);
            ByteBuffer eocdByteBuffer = eocd.getFirst();
            long eocdPosition = eocd.getSecond();
            // ZIP64 archives are rejected because every offset below comes from the 32-bit fields
            // of the plain EOCD record.
            if (ZipUtil.isZip64EndOfCentralDirectoryLocatorPresent(r, eocdPosition)) {
                throw new d("ZIP64 APK not supported");
            }

            // 2.从EOCD 数据中获取到 cd 偏移地址
            long cdOffset = ZipUtil.getZipCentralDirectoryOffset(eocdByteBuffer);
            if (cdOffset > eocdPosition) {
                throw new d("ZIP Central Directory offset out of range: "
                        + cdOffset + ". ZIP End of Central Directory offset: "
                        + eocdPosition);
            }
            long cdSizeBytes = ZipUtil.getZipCentralDirectorySizeBytes(eocdByteBuffer);
            // The Central Directory must end exactly where EOCD begins, so cdOffset alone is
            // enough to find the signing block placed right before it.
            if (cdOffset + cdSizeBytes != eocdPosition) {
                throw new d("ZIP Central Directory is not immediately followed by End of"
                        + " Central Directory");
            }

            // 3.从 CD 之前读取签名块尾部的 size 与 magic
            if (cdOffset < 32) {
                throw new d(
                        "APK too small for APK Signing Block. ZIP Central Directory offset: "
                                + cdOffset);
            }
            // The 24-byte footer is the 8-byte block size followed by the 16-byte magic, ending at
            // cdOffset; for example, with cdOffset 10000 it is read from bytes 9976 to 9999.
            ByteBuffer footer = ByteBuffer.allocate(24/*FOOTER_SIZE*/);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            r.seek(cdOffset - footer.capacity());
            r.readFully(footer.array(), footer.arrayOffset(), footer.capacity());

            // 4.校验签名魔法值
            if ((footer.getLong(8) != 2334950737559900225L)
                    || (footer.getLong(16) != 3617552046287187010L)) {
                throw new d("No APK Signing Block before ZIP Central Directory");
            }

            // The size counts everything after the leading size field, so it is at least the
            // 24-byte footer; the upper bound keeps 8 + size within an int for the allocation
            // below.
            long apkSigningBlockSize = footer.getLong(0);
            if ((apkSigningBlockSize < footer.capacity())
                    || (apkSigningBlockSize > Integer.MAX_VALUE - 8)) {
                throw new d("APK Signing Block size out of range: "
                        + apkSigningBlockSize);
            }

            // 计算 apk signing block 的 offset 偏移
            int totalSize = (int) (8 /*SIZE_OF_BLOCK*/ + apkSigningBlockSize);
            // For example, a size of 4088 gives totalSize 4096, so the block starts at cdOffset -
            // 4096 and its first long is the header copy of the size.
            long apkSigningBlockOffset = cdOffset - totalSize;
            if (apkSigningBlockOffset < 0) {
                throw new d(
                        "APK Signing Block offset out of range: " + apkSigningBlockOffset);
            }
            ByteBuffer apkSigningBlock = ByteBuffer.allocate(totalSize);
            apkSigningBlock.order(ByteOrder.LITTLE_ENDIAN);

            r.seek(apkSigningBlockOffset);
            r.readFully(apkSigningBlock.array(), apkSigningBlock.arrayOffset(), apkSigningBlock.capacity());

            // 再次校验 头部偏移中的size 与尾部偏移中的size
            long apkSigningBlockSize2 = apkSigningBlock.getLong(0);
            // The header copy and the footer copy of the size must agree, or the block bounds are
            // not trusted for slicing.
            if (apkSigningBlockSize2 != apkSigningBlockSize) {
                throw new d(
                        "APK Signing Block sizes in header and footer do not match: "
                                + apkSigningBlockSize2 + " vs " + apkSigningBlockSize);
            }

            Pair<ByteBuffer, Long> apkSign = Pair.of(apkSigningBlock, apkSigningBlockOffset);
            // 从eocd获取到的 cd_offset ，而不是从footer中获取
            Pair<ByteBuffer, Long> cd = Pair.of(readFileBlock(r, cdOffset, (int) (eocdPosition - cdOffset)), cdOffset);
            long contentsSize = apkSign.getSecond();
            // contentsSize is the signing block offset, so contents covers bytes 0 up to the start
            // of the block.
            Pair<ByteBuffer, Integer> contents = Pair.of(readFileBlock(r, 0, (int) contentsSize), 0);

            // 5.记录各区块及其偏移
            ApkSections sections = new ApkSections();
            // Below, only lengths and offsets of these sections are used: the contents length
            // marks where hashing must splice, the signing block length is how far to skip, and
            // the eocd offset locates the CD offset field.
            sections.contents = contents;
            sections.signingBlock = apkSign;
            sections.centralDirectory = cd;
            sections.eocd = eocd;

            Map<Integer, ByteBuffer> apkSignResults = parseIdValuePairs(apkSign.getFirst());
            // An entry with id -262969152 must be present; without it the method stops with d.
            if (!apkSignResults.containsKey(-262969152)) {
                throw new d("No APK V3 Signature Scheme block in APK Signing Block");
            }
            // A digest is computed only when a channel entry exists; otherwise control falls
            // through to return null. Removing the entry from the LinkedHashMap keeps the other
            // pairs in their original order.
            if (apkSignResults.containsKey(ChannelReader.CHANNEL_ID)) {
                apkSignResults.remove(ChannelReader.CHANNEL_ID);
                ByteBuffer newApkBlock = buildSigningBlock(apkSignResults);

                byte[] newBlockBytes = newApkBlock.array();
                int beforeApk = sections.contents.getFirst().remaining();
                long apkSigning = sections.signingBlock.getFirst().remaining();
                long cdOffset2 = sections.centralDirectory.getSecond();
                // The CD offset field sits 16 bytes into the EOCD record; for example, EOCD at
                // 20000 puts the field at 20016.
                int cdOffsetFieldPosition = (int) (16 + sections.eocd.getSecond());
                try (RandomAccessFile inputRaf = new RandomAccessFile(entryInputFile, "r")) {
                    byte[] chunk = new byte[8192];
                    long inputRemaining = inputRaf.length();
                    MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
                    // currentOffset tracks the position in the original file, not in the hashed
                    // stream; each flag makes its splice happen once.
                    int currentOffset = 0;
                    boolean beforeApkIsDone = false;
                    boolean eocdIsDone = false;
                    boolean centralDirIsDone = false;
                    boolean apkSigningBlockIsDone = false;
                    // 摘要时用重建的签名块替换原签名块，并修正 EOCD 中的 CD 偏移
                    while (currentOffset < inputRemaining) {
                        // Reading has stopped exactly at the block start, so the rebuilt block is
                        // hashed instead. The file pointer then jumps to the CD start, and
                        // currentOffset advances by the original block length.
                        if (beforeApkIsDone && !apkSigningBlockIsDone) {
                            md.update(newBlockBytes);
                            inputRaf.seek(cdOffset2);
                            currentOffset = (int) (currentOffset + apkSigning);
                            apkSigningBlockIsDone = true;
                        }
                        if (centralDirIsDone && !eocdIsDone) {
                            // The new offset is the old one minus the bytes removed; for example,
                            // CD at 10000 with a 4096-byte block rebuilt to 3000 bytes gives 8904.
                            // It is hashed as four little-endian bytes, and the four original
                            // bytes are skipped.
                            int newCdOffset = (int) (sections.centralDirectory.getSecond()
                                    - (apkSigning - newApkBlock.remaining()));
                            md.update(new byte[]{(byte) newCdOffset, (byte) (newCdOffset >> 8),
                                    (byte) (newCdOffset >> 16), (byte) (newCdOffset >>> 24)});
                            inputRaf.skipBytes(4);
                            currentOffset += 4;
                            eocdIsDone = true;
                        }
                        int readSize;
                        // Read sizes are clipped so one chunk ends exactly at the block start and
                        // a later one exactly at the CD offset field, letting the splices above
                        // run at the top of the next iteration.
                        if (!beforeApkIsDone && currentOffset + chunk.length > beforeApk) {
                            readSize = beforeApk - currentOffset;
                            beforeApkIsDone = true;
                        } else if (!centralDirIsDone && currentOffset + chunk.length > cdOffsetFieldPosition) {
                            readSize = cdOffsetFieldPosition - currentOffset;
                            centralDirIsDone = true;
                        } else {
                            readSize = (int) Math.min(inputRemaining - currentOffset, chunk.length);
                        }
                        // A -1 result means end of file and ends the loop; any other count is
                        // hashed and advances currentOffset.
                        int bytesRead = inputRaf.read(chunk, 0, readSize);
                        if (bytesRead != -1) {
                            md.update(chunk, 0, bytesRead);
                            currentOffset += bytesRead;
                        } else {
                            break;
                        }
                    }

                    // 分块计算完成
                    return ByteEncoder.encode(md.digest());
                }
            }

            return null;
        }
    }

    /**
     * Reads exactly readBytes bytes from fileOffset into a new little-endian buffer at position 0;
     * readFully throws EOFException if the file ends first.
     */
    public static ByteBuffer readFileBlock(RandomAccessFile r, long fileOffset, int readBytes)
            throws IOException {
        ByteBuffer fileBlock = ByteBuffer.allocate(readBytes);
        fileBlock.order(ByteOrder.LITTLE_ENDIAN);
        r.seek(fileOffset);
        r.readFully(fileBlock.array(), fileBlock.arrayOffset(), fileBlock.capacity());
        return fileBlock;
    }

    /**
     * Serializes pairs in map iteration order: the leading size, then each pair as an 8-byte
     * length (4 + value length), a 4-byte id and the value bytes, then the size again and both
     * magic longs. For example, one 10-byte value gives 24 + 22 = 46, in a 54-byte buffer. Values
     * must be array-backed; a null or empty map throws.
     */
    public static ByteBuffer buildSigningBlock(Map<Integer, ByteBuffer> resultMap) {
        if (resultMap == null || resultMap.isEmpty()) {
            throw new RuntimeException("getNewApkV2SchemeBlock , id value pair is empty");
        }
        long totalSigningBlockSize =
                8 /*SIZE_OF_BLOCK*/ + 8 /*MAGIC_LO*/ + 8 /*MAGIC_HI*/;
        for (Map.Entry<Integer, ByteBuffer> idValuePair : resultMap.entrySet()) {
            ByteBuffer value = idValuePair.getValue();
            totalSigningBlockSize += 8 /*SIZE_FIELD_SIZE*/ + 4 /*ID_FIELD_SIZE*/ + value.remaining();
        }

        ByteBuffer apkSigningBlock = ByteBuffer.allocate((int) (8 /*SIZE_OF_BLOCK*/
                + totalSigningBlockSize));
        apkSigningBlock.order(ByteOrder.LITTLE_ENDIAN);
        apkSigningBlock.putLong(totalSigningBlockSize);
        for (Map.Entry<Integer, ByteBuffer> idValuePair : resultMap.entrySet()) {
            ByteBuffer value = idValuePair.getValue();
            apkSigningBlock.putLong(4 /* sizeof(uint32_t) */ + value.remaining());
            apkSigningBlock.putInt(idValuePair.getKey());
            apkSigningBlock.put(value.array(), value.arrayOffset() + value.position(), value.remaining());
        }
        apkSigningBlock.putLong(totalSigningBlockSize);
        apkSigningBlock.putLong(2334950737559900225L /*MAGIC_LO*/);
        apkSigningBlock.putLong(3617552046287187010L /*MAGIC_HI*/);
        // A nonzero remainder means the precomputed size disagreed with the bytes written; the
        // flip then exposes exactly the written block from position 0.
        if (apkSigningBlock.remaining() > 0) {
            throw new RuntimeException("generateNewApkV2SchemeBlock error");
        }
        ((Buffer) apkSigningBlock).flip();
        return apkSigningBlock;
    }


    /**
     * Expects a whole little-endian signing block, skipping its leading 8-byte size and trailing
     * 24-byte footer. It walks the length-prefixed entries between them, each length covering a
     * 4-byte id plus the value. A repeated id replaces the earlier value but keeps its first
     * position in the map. A truncated size field, an out-of-range length or zero entries throw d.
     */
    public static Map<Integer, ByteBuffer> parseIdValuePairs(ByteBuffer apkSignBlock) throws d {
        if (apkSignBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }

        ByteBuffer idValues = ByteBufferUtil.sliceFromTo(
                apkSignBlock,
                8 /*SIZE_OF_BLOCK*/,
                apkSignBlock.capacity() - 8 /*SIZE_OF_BLOCK*/ - 16 /*MAGIC*/);

        int pairIndex = 0;
        Map<Integer, ByteBuffer> idValuePairs = new LinkedHashMap<>(); // keep insertion order

        while (idValues.hasRemaining()) {
            pairIndex++;
            if (idValues.remaining() < 8 /*SIZE_FIELD_SIZE*/ ) {
                throw new d("Insufficient data to read size of APK Signing Block entry #"
                        + pairIndex);
            }
            long pairSize = idValues.getLong();
            if ((pairSize < 4 /* sizeof(uint32_t) */) || (pairSize > Integer.MAX_VALUE)) {
                throw new d("APK Signing Block entry #" + pairIndex
                        + " size out of range: " + pairSize);
            }
            // The next position is fixed from the declared length before the id is read, so the
            // cursor advances correctly however much getByteBuffer consumes.
            int nextEntryPos = idValues.position() + (int) pairSize;
            if (pairSize > idValues.remaining()) {
                throw new d("APK Signing Block entry #" + pairIndex
                        + " size out of range: " + pairSize + ", available: "
                        + idValues.remaining());
            }
            int id = idValues.getInt();
            idValuePairs.put(id, ByteBufferUtil.getByteBuffer(idValues, (int) (pairSize - 4)
                    /* sizeof(uint32_t) */));
            ((Buffer) idValues).position(nextEntryPos);
            // continue parsing into next entry
        }

        if (idValuePairs.isEmpty()) {
            throw new d("not have Id-Value Pair in APK Signing Block entry #"
                    + pairIndex);
        }
        return idValuePairs;
    }
}
