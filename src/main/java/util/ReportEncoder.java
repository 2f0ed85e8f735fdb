/*
 * Converts payload text to single-line Base64 for storage, and converts it back when rows are
 * read.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes stored report payloads: Base64 of the UTF-8 text, without line breaks.
 */
public final class ReportEncoder {

    public static String encode(String payload) {
        // Example: "hi" encodes to aGk=.
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
