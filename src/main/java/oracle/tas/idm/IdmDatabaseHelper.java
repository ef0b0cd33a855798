package oracle.tas.idm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.tas.common.db.MalformedDbConfiguration;
import oracle.tas.common.db.TasDbManager;
import oracle.tas.idm.idmrestclient.IdmRestConnection;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the IDM REST connections of the identity cache (table idm_cache_identity_domain).
 */
public class IdmDatabaseHelper {

    private static final String CONNECTION_COLUMNS =
        "datacenter_id, idm_rest_endpoint_url, credential_map, credential_key, myservices_base_url";

    private static final RowMapper<IdmRestConnection> CONNECTION_MAPPER =
        (rs, i) -> new IdmRestConnection(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));

    private IdmDatabaseHelper() {
    }

    public static JdbcTemplate getJdbcTemplate() throws IdmLookupException {
        try {
            return new JdbcTemplate(TasDbManager.getInstance().getDataSource());
        } catch (MalformedDbConfiguration e) {
            throw new IdmLookupException("No identity cache database: " + e.getMessage(), e);
        }
    }

    /**
     * The distinct connections of the data centers given, or of all data centers when none is
     * given: one per IDM (data center, endpoint URL, credential map and key), shared by its
     * identity domains, so with no My Services base URL.
     */
    public static Collection<IdmRestConnection> listIdmRestConnections(Collection<String> dataCenterIds) throws IdmLookupException {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT datacenter_id, idm_rest_endpoint_url, credential_map," +
            " credential_key, NULL FROM idm_cache_identity_domain WHERE idm_rest_endpoint_url IS NOT NULL");
        List<Object> args = new ArrayList<Object>();
        if (dataCenterIds != null && !dataCenterIds.isEmpty()) {
            sql.append(" AND datacenter_id IN (");
            for (String id : dataCenterIds) {
                sql.append(args.isEmpty() ? "?" : ", ?");
                args.add(id);
            }
            sql.append(")");
        }
        try {
            return getJdbcTemplate().query(sql.toString(), CONNECTION_MAPPER, args.toArray());
        } catch (DataAccessException e) {
            throw new IdmLookupException("Cannot list IDM REST connections", e);
        }
    }

    /**
     * The connection of one identity domain, or null when the domain is not in the cache.
     */
    public static IdmRestConnection getIdmRestConnection(String identityDomainName) throws IdmLookupException {
        try {
            List<IdmRestConnection> l = getJdbcTemplate().query("SELECT " + CONNECTION_COLUMNS +
                " FROM idm_cache_identity_domain WHERE identity_domain_name = ?", CONNECTION_MAPPER, identityDomainName);
            return l.isEmpty() ? null : l.get(0);
        } catch (DataAccessException e) {
            throw new IdmLookupException("Cannot read the IDM REST connection of " + identityDomainName, e);
        }
    }
}
