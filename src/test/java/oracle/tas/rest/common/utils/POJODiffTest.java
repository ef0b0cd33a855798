/*
 * Compares two Item graphs with POJODiff.diff and flattens each reported difference into a key of
 * path plus attribute name and a value "old->new", kept in a TreeMap so report order does not
 * matter. Differences show per attribute, per list index and inside nested objects, and the third
 * argument excludes paths given as a pipe-separated list.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class POJODiffTest {

    @XmlRootElement
    public static class Item {
        private String id;
        private String name;
        private Boolean flag;
        private Date modifiedOn;
        private List<String> tags;
        private Item child;

        /**
         * Tags are copied from the varargs into a modifiable list.
         */
        Item(String id, String name, Boolean flag, Date modifiedOn, Item child, String... tags) {
            this.id = id;
            this.name = name;
            this.flag = flag;
            this.modifiedOn = modifiedOn;
            this.child = child;
            this.tags = new ArrayList<String>(Arrays.asList(tags));
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public Boolean getFlag() { return flag; }
        public Date getModifiedOn() { return modifiedOn; }
        public List<String> getTags() { return tags; }
        public Item getChild() { return child; }
    }

    private static Map<String, String> diff(Item a, Item b, String exclude) throws Exception {
        Map<String, String> found = new TreeMap<String, String>();
        for (POJODiff.Diff d : POJODiff.diff(a, b, exclude)) {
            // String concatenation renders a missing side as "null", as in "null->t4".
            found.put(d.getPath() + d.getAttributeName(), d.getOldStringValue() + "->" + d.getNewStringValue());
        }
        return found;
    }

    @Test
    public void reportsChangedProperties() throws Exception {
        Item before = new Item("1", "a", null, new Date(0), new Item("2", "x", null, null, null), "t1", "t2");
        // Against before: Name a to b, tag index 1 t2 to t3 and new index 2 t4, child id 2 to 3
        // and Name x to y; id is unchanged, and modifiedOn goes from Date(0) to now.
        Item after = new Item("1", "b", Boolean.FALSE, new Date(), new Item("3", "y", null, null, null), "t1", "t3", "t4");
        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("Name", "a->b");
        expected.put("Tags/1/", "t2->t3");
        expected.put("Tags/2/", "null->t4");
        expected.put("Child/id", "2->3");
        expected.put("Child/Name", "x->y");
        // null and FALSE are the same, audit attributes are skipped
        assertEquals(expected, diff(before, after, null));
        expected.remove("Child/id");
        expected.remove("Child/Name");
        // "Child/" drops every difference below the child.
        assertEquals(expected, diff(before, after, "Child/"));
        expected.remove("Name");
        // The pipe joins two exclusions, the child subtree and the top-level Name.
        assertEquals(expected, diff(before, after, "Child/|Name"));
        // An object compared with itself gives no differences.
        assertEquals(0, diff(before, before, null).size());
    }

    @Test(expected = Exception.class)
    public void refusesDifferentClasses() throws Exception {
        // An Item against a String fails with an exception rather than a diff.
        POJODiff.diff(new Item("1", "a", null, null, null), "a", null);
    }

}
