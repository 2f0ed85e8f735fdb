/*
 * Cuts little-endian views out of a ByteBuffer that share its content. sliceFromTo narrows the
 * source for a moment and then restores it, and getByteBuffer uses it to consume bytes one run
 * after another.
 */
package zip;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferUtil {

    /**
     * Little-endian slice of source from start (inclusive) to end (exclusive). The source's
     * position and limit are left as they were.
     */
    public static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end) {
        int originalLimit = source.limit();
        int originalPosition = source.position();
        try {
            ((Buffer) source).limit(end);
            ((Buffer) source).position(start);
            // The slice shares content with the source, so a write through either one shows in
            // both.
            ByteBuffer result = source.slice();
            result.order(ByteOrder.LITTLE_ENDIAN);
            return result;
        } finally {
            ((Buffer) source).limit(originalLimit);
            ((Buffer) source).position(originalPosition);
        }
    }

    /**
     * Little-endian slice of the next size bytes of source. The source's position moves past them.
     */
    public static ByteBuffer getByteBuffer(ByteBuffer source, int size) {
        // Example: with 10 bytes remaining, size 10 is allowed, while size 11 throws before the
        // position moves.
        if (size < 0 || size > source.remaining()) {
            throw new IllegalArgumentException("size: " + size + ", remaining: " + source.remaining());
        }
        int position = source.position();
        ByteBuffer result = sliceFromTo(source, position, position + size);
        ((Buffer) source).position(position + size);
        return result;
    }
}
