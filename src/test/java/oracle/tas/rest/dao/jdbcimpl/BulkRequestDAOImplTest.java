/*
 * Drives BulkRequestDAOImpl against the database: tests insert bulk requests and entries, change
 * BulkLoadProcessor settings, call the DAO and read rows back. findRequestToProcess hands out due
 * entries, updateBulkRequestItem records a result and schedules the next try by the operation
 * retry scheme, and findAnyBulkRequestEmailReport with updateMailStatus do the same for the report
 * mail by the notification scheme. A data center id system property decides which deployment may
 * take a request.
 */
package oracle.tas.rest.dao.jdbcimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestItem;
import oracle.tas.rest.model.BulkRequestStatus;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Retries of a bulk request's entries and of its report mail, by the retry schemes of the
 * BulkLoadProcessor settings; which deployment takes a request, and that each entry goes to one caller.
 */
public class BulkRequestDAOImplTest {
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * One random UUID serves as request id, domain id and data center id, keeping this test's rows
     * apart from other data.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * Id of a second request, whose domain is not placed in this test's data center.
     */
    private final String central = UUID.randomUUID().toString();
    private final BulkRequestDAOImpl dao = new BulkRequestDAOImpl();

    @After
    public void cleanup() throws Exception {
        // Settings and the system property outlive a test, so they are written back here: batch
        // size 100 and both schemes 5,30,90.
        jdbc.update("DELETE FROM tra_bulk_requests WHERE id IN (?, ?)", id, central);
        jdbc.update("DELETE FROM tra_identity_domains WHERE id = ?", id);
        jdbc.update("DELETE FROM tra_data_centers WHERE id = ?", id);
        System.clearProperty(DataCenterDAOImpl.DATA_CENTER_ID_PROPERTY);
        settings().setBatchSize(100);
        settings().setOperationRetryScheme("5,30,90");
        settings().setNotificationRetryScheme("5,30,90");
    }

    private static BulkLoadProcessorMBean settings() throws Exception {
        // Called anew each time; values set through it are the ones the DAO uses within the same
        // test.
        return MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
    }

    private RestOperationResult transientFailure() {
        IdentityOperation op = new IdentityOperation(IdentityOperation.OperationType.ADD);
        op.setRequestId(id);
        op.setIndex(1);
        RestOperationResult r = new RestOperationResult();
        r.setOperation(op);
        r.setOperationResult(RestOperationResult.Status.FAILED_TRANSIENT);
        r.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:UNEXPECTED_ERROR");
        return r;
    }

    @Test
    public void transientFailuresAreRetriedByTheSchemeThenFail() throws Exception {
        jdbc.update("INSERT INTO tra_bulk_requests (id, content_type, descriptor, identity_domain_name, created_by)"
            + " VALUES (?, 'text/csv', 'Email', 'dom1', 'ada@example.com')", id);
        jdbc.update("INSERT INTO tra_bulk_request_items (request_id, item_index, entry_string) VALUES (?, 1, 'a@b.c')", id);
        // Minutes between tries: 0 after the first failure, 60 after the second, and after the
        // third no delay is left.
        settings().setOperationRetryScheme("0,60");

        // The first failure schedules the entry with delay 0, so it is offered again at once.
        dao.updateBulkRequestItem(transientFailure());
        assertEquals(1, dao.findRequestToProcess(id).getEntries().size()); // retry due at once
        dao.updateBulkRequestItem(transientFailure());
        assertNull(dao.findRequestToProcess(id)); // next retry in an hour
        BulkRequestStatus report = dao.findAnyBulkRequestEmailReport();
        assertTrue("no report while an entry waits", report == null || !id.equals(report.getId()));

        // Makes the retry due now so the third failure is recorded without waiting an hour.
        jdbc.update("UPDATE tra_bulk_request_items SET next_attempt_on = now() WHERE request_id = ?", id);
        dao.updateBulkRequestItem(transientFailure());
        // Status FAILED with attempts 3: the scheme's two delays are used up.
        assertEquals("FAILED 3", jdbc.queryForObject("SELECT status || ' ' || attempts FROM tra_bulk_request_items"
            + " WHERE request_id = ?", String.class, id));
    }

    @Test
    public void reportMailIsRetriedByTheSchemeUntilSent() throws Exception {
        jdbc.update("INSERT INTO tra_bulk_requests (id, content_type, descriptor, identity_domain_name, created_by)"
            + " VALUES (?, 'text/csv', 'Email', 'dom1', 'ada@example.com')", id);
        jdbc.update("INSERT INTO tra_bulk_request_items (request_id, item_index, entry_string, status, error_code)"
            + " VALUES (?, 1, 'a@b.c', 'FAILED', 'urn:x')", id);
        // One delay: the report can be offered twice, the second time as the last attempt.
        settings().setNotificationRetryScheme("60");

        // Finding the report counts as a send attempt; the single entry already has status FAILED.
        BulkRequestStatus report = dao.findAnyBulkRequestEmailReport();
        assertEquals(id, report.getId());
        // Total 1, skipped 1, added 0 for the one failed entry.
        assertEquals("1 1 0", report.getTotal().getCount() + " " + report.getSkipped().getCount() + " "
            + report.getAdded().getCount());
        assertEquals("urn:x", report.getFailures().getItems().iterator().next().getErrors().get(0).getErrorCode());
        // the send failed: not offered again before the scheme's next attempt
        report = dao.findAnyBulkRequestEmailReport();
        assertTrue(report == null || !id.equals(report.getId()));

        // Makes the scheduled mail retry due now.
        jdbc.update("UPDATE tra_bulk_requests SET mail_next_attempt_on = now() WHERE id = ?", id);
        assertEquals(id, dao.findAnyBulkRequestEmailReport().getId()); // last attempt of the scheme
        // Marks the mail sent; mail_attempts shows the two offers.
        dao.updateMailStatus(id);
        assertEquals("SENT 2", jdbc.queryForObject("SELECT mail_status || ' ' || mail_attempts FROM tra_bulk_requests"
            + " WHERE id = ?", String.class, id));
    }

    @Test
    public void eachEntryGoesToOneCallerOfTheDeploymentOfItsDomainsDataCenter() throws Exception {
        // The domain belongs to a data center, so its request is a data-center job, while the
        // central request's domain dom1 is not placed there.
        jdbc.update("INSERT INTO tra_data_centers (id, name) VALUES (?, 'DC')", id);
        jdbc.update("INSERT INTO tra_identity_domains (id, name, data_center_id) VALUES (?, ?, ?)", id, "dom-" + id, id);
        jdbc.update("INSERT INTO tra_bulk_requests (id, content_type, descriptor, identity_domain_name) VALUES"
            + " (?, 'text/csv', 'Email', ?), (?, 'text/csv', 'Email', 'dom1')", id, "dom-" + id, central);
        jdbc.update("INSERT INTO tra_bulk_request_items (request_id, item_index, entry_string)"
            + " SELECT ?, n, n || '@b.c' FROM generate_series(1, 6) n", id);
        jdbc.update("INSERT INTO tra_bulk_request_items (request_id, item_index, entry_string) VALUES (?, 1, 'a@b.c')", central);
        // At most two entries per hand-out, so six entries need batches from at least three
        // callers.
        settings().setBatchSize(2);

        assertNull(dao.findRequestToProcess(id)); // central: the domain is in a data center
        // From here this process acts as the deployment of that data center.
        System.setProperty(DataCenterDAOImpl.DATA_CENTER_ID_PROPERTY, id);
        assertNull(dao.findRequestToProcess(central));
        // six callers of the data center at once: each entry is handed out once
        ExecutorService pool = Executors.newFixedThreadPool(6);
        List<Integer> taken = new ArrayList<Integer>();
        // invokeAll waits for all six calls; a caller that finds nothing left gets null and adds
        // no entries.
        for (Future<BulkRequest> f : pool.invokeAll(Collections.nCopies(6, (Callable<BulkRequest>) () -> dao.findRequestToProcess(id)))) {
            for (BulkRequestItem item : f.get() == null ? Collections.<BulkRequestItem> emptyList() : f.get().getEntries()) {
                taken.add(item.getIndex());
            }
        }
        pool.shutdown();
        Collections.sort(taken);
        // A list, not a set, so an entry handed out twice would show up as a duplicate.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), taken);
        // Every entry has been taken.
        assertNull(dao.findRequestToProcess(id));

        System.clearProperty(DataCenterDAOImpl.DATA_CENTER_ID_PROPERTY);
        // With the property cleared, the central request's single entry is handed out.
        assertEquals(1, dao.findRequestToProcess(central).getEntries().size());
    }
}
