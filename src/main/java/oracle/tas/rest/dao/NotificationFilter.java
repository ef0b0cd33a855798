package oracle.tas.rest.dao;

import java.util.Date;

/**
 * modifiedOnRange is {from, to} as DataUtils.getPeriod returns it; a null bound is open.
 */
public class NotificationFilter {
    private Date[] modifiedOnRange;

    public NotificationFilter() {
    }

    public void setModifiedOnRange(Date[] v) {
        this.modifiedOnRange = v;
    }

    public Date[] getModifiedOnRange() {
        return modifiedOnRange;
    }
}
