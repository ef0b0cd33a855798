package oracle.tas.rest.dao;

public interface TraUtilDAO {
    /** Lease lock per task name across nodes: true while uuid holds it; 0 seconds releases it. */
    boolean requestClusteredTaskAccess(String name, String uuid, long lockSeconds);
}
