/*
 * Exercises SoftHashMap's size bound and expiry: built with a capacity, an expiry in seconds and a
 * label, it makes room in a full map by dropping expired entries, or, when none have expired, by
 * clearing itself and raising a flag that getAndResetIsLimitReached reports once.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoftHashMapTest {

    @Test
    public void dropsExpiredEntries() throws Exception {
        // entries expire once they are more than 0 whole seconds old
        SoftHashMap<String, String> map = new SoftHashMap<String, String>(2, 0, "test");
        map.put("old", "1");
        // 1100 ms ensures the entry is at least one whole second old.
        Thread.sleep(1100);
        map.put("new", "2");
        map.put("newer", "3"); // full: the expired entry is dropped, the live one stays
        assertFalse(map.getAndResetIsLimitReached());
        assertEquals(2, map.size());
        assertNull(map.get("old"));
        assertEquals("2", map.get("new"));
        assertEquals("3", map.get("newer"));
        Thread.sleep(1100);
        assertNull(map.get("new"));
    }

    @Test
    public void clearsWhenFullOfLiveEntries() {
        SoftHashMap<String, String> map = new SoftHashMap<String, String>(2, 60, "test");
        map.put("a", "1");
        map.put("b", "2");
        // Both entries are live, so the map is emptied and only c remains.
        map.put("c", "3");
        assertTrue(map.getAndResetIsLimitReached());
        // Reading the flag clears it.
        assertFalse(map.getAndResetIsLimitReached());
        assertEquals(1, map.size());
        assertNull(map.get("a"));
        assertEquals("3", map.get("c"));
    }
}
