/*
 * Tests the clustered task lease in TraUtilDAO: a task name is held by one node id for a number of
 * seconds, and requestClusteredTaskAccess returns true only to the holder or to a caller when no
 * live lease exists. A duration of 0 from the holder releases the lease, and an expired lease can
 * be taken by another node. The task name is random per test instance, and each test releases its
 * lease at the end.
 */
package oracle.tas.rest.dao.jdbcimpl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.TraUtilDAO;

import org.junit.BeforeClass;
import org.junit.Test;

public class TraUtilDAOImplTest {
    private final TraUtilDAO dao = DAOFactory.getFactory().getTraUtilDAO();
    private final String task = "task-" + UUID.randomUUID();

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    @Test
    public void leaseIsHeldByOneUuidUntilReleased() {
        assertTrue(dao.requestClusteredTaskAccess(task, "node-1", 60));
        assertFalse(dao.requestClusteredTaskAccess(task, "node-2", 60));
        // The holder renewing is accepted.
        assertTrue(dao.requestClusteredTaskAccess(task, "node-1", 60));
        // A 0 from a node that does not hold the lease is refused and does not release it, as the
        // next refusal shows.
        assertFalse(dao.requestClusteredTaskAccess(task, "node-2", 0));
        assertFalse(dao.requestClusteredTaskAccess(task, "node-2", 60));
        // The holder's 0 frees the lease, so node-2 can take it.
        dao.requestClusteredTaskAccess(task, "node-1", 0);
        assertTrue(dao.requestClusteredTaskAccess(task, "node-2", 60));
        dao.requestClusteredTaskAccess(task, "node-2", 0);
    }

    @Test
    public void expiredLeaseIsTakenOver() throws Exception {
        assertTrue(dao.requestClusteredTaskAccess(task, "node-1", 1));
        // 1.1 seconds outlasts the one-second lease, so node-2 takes it and node-1 is then
        // refused.
        Thread.sleep(1100);
        assertTrue(dao.requestClusteredTaskAccess(task, "node-2", 60));
        assertFalse(dao.requestClusteredTaskAccess(task, "node-1", 60));
        dao.requestClusteredTaskAccess(task, "node-2", 0);
    }
}
