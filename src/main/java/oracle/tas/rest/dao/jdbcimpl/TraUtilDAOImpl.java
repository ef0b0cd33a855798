package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.dao.TraUtilDAO;

public class TraUtilDAOImpl extends JdbcDAOImpl implements TraUtilDAO {

    /**
     * Takes or renews the lease of the named task for lockSeconds when it is free, expired or
     * already held by uuid; 0 seconds gives it up. The upsert is atomic across nodes.
     */
    public boolean requestClusteredTaskAccess(String name, String uuid, long lockSeconds) {
        if (lockSeconds <= 0) {
            getJdbcTemplate().update("DELETE FROM tra_clustered_task_locks WHERE task_name = ? AND owner_uuid = ?", name, uuid);
            return false;
        }
        return getJdbcTemplate().update(
            "INSERT INTO tra_clustered_task_locks (task_name, owner_uuid, expires_on)"
                + " VALUES (?, ?, clock_timestamp() + ? * INTERVAL '1 second')"
                + " ON CONFLICT (task_name) DO UPDATE SET owner_uuid = EXCLUDED.owner_uuid, expires_on = EXCLUDED.expires_on"
                + " WHERE tra_clustered_task_locks.owner_uuid = EXCLUDED.owner_uuid"
                + " OR tra_clustered_task_locks.expires_on < clock_timestamp()",
            name, uuid, lockSeconds) == 1;
    }
}
