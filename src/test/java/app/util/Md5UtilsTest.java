/*
 * Pins md5's output as 32 lowercase hex characters with zero padding, and that a null string gives
 * a digest rather than an error.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {

    @Test
    public void givesLowercasePaddedHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5((String) null));
        // A digest whose first byte is 0 keeps its leading zeros.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Md5Utils.md5("168"));
    }
}
