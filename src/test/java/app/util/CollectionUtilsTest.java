/*
 * Pins the null handling of CollectionUtils. Null lists, maps, JSON arrays, JSON objects and
 * arrays count as empty or size 0, and safeGet answers null for missing keys, bad indexes and null
 * containers instead of throwing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CollectionUtilsTest {

    @Test
    public void nullCountsAsEmpty() throws Exception {
        // The casts pick the overload; a bare null would be ambiguous between them.
        assertEquals(0, CollectionUtils.sizeOf((List<String>) null));
        assertEquals(0, CollectionUtils.sizeOf((Map) null));
        assertTrue(CollectionUtils.isEmpty((JSONArray) null));
        assertTrue(CollectionUtils.isEmpty((Object[]) null));
        assertFalse(CollectionUtils.isNotEmpty((JSONObject) null));
        assertTrue(CollectionUtils.isNotEmpty(new JSONObject().put("k", 1)));
        assertTrue(CollectionUtils.isNotEmpty(Collections.singletonMap("k", 1)));
        assertEquals(2, CollectionUtils.lengthOf(new JSONArray("[1,2]")));
        assertTrue(CollectionUtils.orEmptyList(null).isEmpty());
        // orEmptyMap(null) gives a map that cannot be written, so callers must copy it before
        // adding entries.
        assertThrows(UnsupportedOperationException.class,
                () -> CollectionUtils.<String, String>orEmptyMap(null).put("k", "v"));
    }

    @Test
    public void safeGetAnswersNullOutOfBounds() {
        List<String> list = Arrays.asList("a", "b", "c");
        String[] array = {"a", "b", "c"};
        assertEquals("c", CollectionUtils.safeGet(list, 2));
        // Index 3 on a list of 3 and index -1 both answer null rather than throwing.
        assertNull(CollectionUtils.safeGet(list, 3));
        assertNull(CollectionUtils.safeGet(list, -1));
        assertEquals("a", CollectionUtils.safeGet(array, 0));
        assertNull(CollectionUtils.safeGet(array, 3));
        // A null list answers null for any index.
        assertNull(CollectionUtils.safeGet((List<String>) null, 0));
        assertEquals("v", CollectionUtils.safeGet(Collections.singletonMap("k", "v"), "k"));
        assertNull(CollectionUtils.safeGet((Map<String, String>) null, "k"));
    }
}
