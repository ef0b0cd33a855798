/*
 * OrderBy parses comma-separated name[:direction] items against allowed names: names and
 * directions match regardless of case, output is lowercase, a missing direction becomes asc, and
 * an unknown name or direction raises InvalidArgumentException.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;

import org.junit.Test;

public class OrderByTest {

    @Test
    public void parsesOrderByList() {
        assertEquals("name:desc,id:asc,createdon:asc", OrderBy.orderBysCollectionToDBParam(
                OrderBy.parseOrderBys("Name:DESC,id,createdOn:asc", "name", "id", "createdOn")));
    }

    @Test(expected = InvalidArgumentException.class)
    public void refusesUnknownName() {
        OrderBy.parseOrderBys("name,email", "name", "id");
    }

    @Test(expected = InvalidArgumentException.class)
    public void refusesUnknownDirection() {
        OrderBy.parseOrderBys("name:up", "name");
    }
}
