/*
 * Describes how a lookup should shape its result: a name, a sort order, a limit, an offset and a
 * list of expansions, plus an abstract column test that subclasses decide. The three factory
 * methods each build a fresh anonymous instance whose column test always returns false, so they
 * differ only by name. Paging or sorting set on one returned instance never leaks into another.
 */
package oracle.tas.rest.common.dao;

import java.util.ArrayList;
import java.util.Collection;

import oracle.tas.rest.common.utils.OrderBy;

public abstract class Projection {
  private String name;
  private Collection<OrderBy> orderBys = new ArrayList<OrderBy>();
  private Long limit;
  private Long offset;
  private Collection<String> expands = new ArrayList<String>();
  
  public Projection(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  public abstract boolean isProjected(String columnName);
  
  public static final Projection getDefault() {
    return new Projection("DEFAULT") {
      public boolean isProjected(String columnName) {
        return false;
      }
    };
  }
  
  public static final Projection getEmpty() {
    return new Projection("EMPTY") {
      public boolean isProjected(String columnName) {
        return false;
      }
    };
  }
  
  public static final Projection getBasic() {
    return new Projection("BASIC") {
      public boolean isProjected(String columnName) {
        return false;
      }
    };
  }

  public void setOrderBys(Collection<OrderBy> orderBys) {
    this.orderBys = orderBys;
  }

  public Collection<OrderBy> getOrderBys() {
    return orderBys;
  }

  public void setLimit(Long limit) {
    this.limit = limit;
  }

  public Long getLimit() {
    return limit;
  }

  public void setOffset(Long offset) {
    this.offset = offset;
  }

  public Long getOffset() {
    return offset;
  }

  /**
   * Stores the given collection itself, so later changes made by the caller show through here;
   * null is allowed and makes getExpandsString return null.
   */
  public void setExpands(Collection<String> expands) {
    this.expands = expands;
  }

  public Collection<String> getExpands() {
    return expands;
  }
  
  /**
   * Joins the expansions with commas and no spaces, e.g. [a, b] gives "a,b"; an empty collection
   * gives an empty string.
   */
  public String getExpandsString() {
    if (expands == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String expand : expands) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(expand);
    }
    return sb.toString();
  }
}
