package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.DataCenters;

public interface DataCenterDAO {
    /** Null on the central deployment, the local data center's id on a data-center deployment. */
    String getDataCenterId();
    DataCenters findDataCenters(String trialServiceType, String productionServiceType, Projection p);
    DataCenter findById(String id, Projection p);
}
