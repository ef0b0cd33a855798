package oracle.tas.util;

import oracle.tas.DataCenter;
import oracle.tas.rest.dao.DAOFactory;

/**
 * Looks data centers up in the data-center table (DataCenterDAO).
 */
public class DataCenterManager {

    private DataCenterManager() {
    }

    /**
     * The data center with this id, or null when there is none.
     */
    public static DataCenter getDataCenter(String id) {
        oracle.tas.rest.model.DataCenter dc = DAOFactory.getFactory().getDataCenterDAO().findById(id, null);
        return dc == null ? null : new DataCenter(dc.getDataCenterUrl());
    }
}
