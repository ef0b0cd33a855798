package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.DataCenterDAO;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.DataCenters;

public class DataCenterDAOImpl extends JdbcDAOImpl implements DataCenterDAO {
    private static final String SELECT = "SELECT d.id, d.name, d.data_center_url FROM tra_data_centers d";
    private static final String HAS_SERVICE_TYPE = " AND EXISTS (SELECT 1 FROM tra_data_center_service_types s"
        + " WHERE s.data_center_id = d.id AND s.service_type = ? AND s.usage = ?)";

    static class DataCenterRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            DataCenter dc = new DataCenter();
            dc.setId(rs.getString("id"));
            dc.setName(rs.getString("name"));
            dc.setDataCenterUrl(rs.getString("data_center_url"));
            return dc;
        }
    }

    /** Names the data center of a data-center deployment that shares its database (mvn -P datacenter). */
    public static final String DATA_CENTER_ID_PROPERTY = "tas.dataCenterId";

    /**
     * The system property tas.dataCenterId, else the row of tra_local_data_center, where the
     * database of a data-center deployment names its own data center; central has neither.
     */
    public String getDataCenterId() {
        String id = System.getProperty(DATA_CENTER_ID_PROPERTY);
        if (id != null && !id.trim().isEmpty()) {
            return id.trim();
        }
        List<String> ids = getJdbcTemplate().queryForList("SELECT data_center_id FROM tra_local_data_center", String.class);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Data centers offering trialServiceType for trials and productionServiceType for production;
     * a null type does not filter.
     */
    public DataCenters findDataCenters(String trialServiceType, String productionServiceType, Projection p) {
        StringBuilder sql = new StringBuilder(SELECT).append(" WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (trialServiceType != null) {
            sql.append(HAS_SERVICE_TYPE);
            args.add(trialServiceType);
            args.add("TRIAL");
        }
        if (productionServiceType != null) {
            sql.append(HAS_SERVICE_TYPE);
            args.add(productionServiceType);
            args.add("PRODUCTION");
        }
        sql.append(" ORDER BY d.id");
        return queryPage(new DataCenters(), sql.toString(), args, new DataCenterRowMapper(), p);
    }

    public DataCenter findById(String id, Projection p) {
        List<?> rows = getJdbcTemplate().query(SELECT + " WHERE d.id = ?", new Object[] { id }, new DataCenterRowMapper());
        return rows.isEmpty() ? null : (DataCenter) rows.get(0);
    }
}
