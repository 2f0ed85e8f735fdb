/*
 * Checks MathUtils' clamping, its random ranges and ids, and its exact comparisons of decimal
 * strings, doubles and floats.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void clampKeepsTheValueInRangeAndMaxWinsOverMin() {
        assertEquals(10, MathUtils.clamp(15, 0, 10));
        assertEquals(0, MathUtils.clamp(-3, 0, 10));
        // When min exceeds max the result is max: clamp(5, 10, 0) gives 0, so the upper bound is
        // applied last.
        assertEquals(0, MathUtils.clamp(5, 10, 0));
        assertEquals(7L, MathUtils.clamp(7L, 0L, 10L));
    }

    @Test
    public void randomValuesStayInTheirRange() {
        // A range whose two ends are both 3 yields 3 rather than throwing.
        assertEquals(3L, MathUtils.randomLongInRange(3, 3));
        for (int i = 0; i < 50; i++) {
            // Ends given high then low are swapped; the range is half-open, 10 included and 15
            // excluded.
            long swapped = MathUtils.randomLongInRange(15, 10);
            assertTrue(swapped >= 10 && swapped < 15);
            long r = MathUtils.randomLong(4);
            assertTrue(r >= 0 && r < 4);
        }
        // Calls in a row, within one millisecond, must not repeat a value.
        java.util.Set<Long> values = new java.util.HashSet<>();
        for (int i = 0; i < 10; i++) {
            values.add(MathUtils.randomLongInRange(0, Long.MAX_VALUE));
        }
        assertEquals(10, values.size());
        // A random id is 32 lowercase hex characters.
        assertTrue(MathUtils.newRandomId().matches("[0-9a-f]{32}"));
    }

    @Test
    public void comparesExactValues() {
        // Compares by value, not text, and answers -1, 0 or 1: "1.0" equals "1.00".
        assertEquals(0, MathUtils.compareDecimalStrings("1.0", "1.00"));
        assertEquals(-1, MathUtils.compareDecimalStrings("1.5", "2"));
        assertEquals(1, MathUtils.compareDouble(0.2, 0.1));
        assertEquals(0, MathUtils.compareFloat(0.1f, 0.1f));
        // 0.1f widened to double is not the double 0.1, so the two compare unequal.
        assertNotEquals(0, MathUtils.compareDouble(0.1f, 0.1));
        // NaN has no exact decimal value, so the comparison throws NumberFormatException instead
        // of answering.
        assertThrows(NumberFormatException.class, () -> MathUtils.compareDouble(Double.NaN, 1));
    }
}
