/*
 * Holds the four sections of an APK file as buffer pairs; only contents leaves the type of its
 * second value open.
 */
package apk.signature;

import java.nio.ByteBuffer;

/**
 * The sections of an APK, each with its file offset: the contents before the APK Signing Block,
 * the block, the central directory and the EOCD record.
 */
public class ApkSections {
    public Pair<ByteBuffer, ?> contents;
    public Pair<ByteBuffer, Long> signingBlock;
    public Pair<ByteBuffer, Long> centralDirectory;
    public Pair<ByteBuffer, Long> eocd;
}
