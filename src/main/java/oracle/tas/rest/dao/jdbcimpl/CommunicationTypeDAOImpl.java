/*
 * Reads communication types together with the scope of their type class, using one shared SELECT
 * for both lookups. The row mapper turns the optional class into a stub carrying its id and scope.
 * It parses supported_channels into enum values. findCommunicationTypes pages the rows, optionally
 * filtered by scope; findById returns a single type or null.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CommunicationTypeDAO;
import oracle.tas.rest.dao.CommunicationTypeFilter;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.CommunicationType;
import oracle.tas.rest.model.CommunicationTypeClass;
import oracle.tas.rest.model.CommunicationTypes;

public class CommunicationTypeDAOImpl extends JdbcDAOImpl implements CommunicationTypeDAO {

    /**
     * The LEFT JOIN keeps types that have no class; their scope column is then null.
     */
    private static final String SELECT = "SELECT t.*, c.scope FROM tra_communication_types t"
        + " LEFT JOIN tra_communication_type_classes c ON c.id = t.type_class_id";

    static class CommunicationTypeRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationType t = new CommunicationType();
            t.setId(rs.getString("id"));
            t.setName(rs.getString("name"));
            t.setDisplayName(rs.getString("display_name"));
            t.setComponentType(rs.getString("component_type"));
            t.setDetailedNotificationType(rs.getString("detailed_notification_type"));
            t.setDigestNotificationType(rs.getString("digest_notification_type"));
            // getBoolean reads a SQL NULL as false.
            t.setDeprecated(rs.getBoolean("deprecated"));
            if (rs.getString("type_class_id") != null) {
                t.setTypeClass(new CommunicationTypeClass());
                t.getTypeClass().setId(rs.getString("type_class_id"));
                // A set type_class_id must point to a class row with a scope; a null scope makes
                // valueOf throw.
                t.getTypeClass().setScope(CommunicationTypeClass.CommunicationTypeScope.valueOf(rs.getString("scope")));
            }
            Collection<CommunicationRecipientChannel> channels = new ArrayList<CommunicationRecipientChannel>();
            if (rs.getString("supported_channels") != null) {
                // Parses a comma-separated list, trimming entries and skipping blank ones: "
                // EMAIL,," gives [EMAIL]. Each entry must name a channel constant.
                for (String c : rs.getString("supported_channels").split(",")) {
                    if (c.trim().length() > 0) {
                        channels.add(CommunicationRecipientChannel.valueOf(c.trim()));
                    }
                }
            }
            t.setSupportedChannels(channels);
            return t;
        }
    }

    /**
     * Types of the filter's scope (all when null), ordered by id.
     */
    public CommunicationTypes findCommunicationTypes(CommunicationTypeFilter filter, Projection p) {
        StringBuilder sql = new StringBuilder(SELECT + " WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (filter.getScope() != null) {
            sql.append(" AND c.scope = ?");
            // Compared by constant name, which is how scope is stored and read back.
            args.add(filter.getScope().name());
        }
        sql.append(" ORDER BY t.id");
        return queryPage(new CommunicationTypes(), sql.toString(), args, new CommunicationTypeRowMapper(), p);
    }

    /**
     * The type, or null when there is none with that id.
     */
    public CommunicationType findById(String id, Projection p) {
        // Returns the first row when there are any, else null.
        List<?> l = getJdbcTemplate().query(SELECT + " WHERE t.id = ?", new Object[] { id }, new CommunicationTypeRowMapper());
        return l.isEmpty() ? null : (CommunicationType) l.get(0);
    }
}
