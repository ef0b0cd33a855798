/*
 * Tests SdiWSHelper against an SdiServer started once for the class on a free local port. The
 * server answers pod-role queries from the roles set with setRole and keeps each update order it
 * receives in its orders list, which the tests read back field by field.
 */
package oracle.tas.rest.common.service.sdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import oracle.tas.provision.sdi.PodDRCurrentRole;
import oracle.tas.provision.sdi.ServiceUpdateInstructions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SdiServer;

public class SdiWSHelperTest {
    private static SdiServer sdi;
    private static SdiWSHelper helper;

    @BeforeClass
    public static void startSdi() throws Exception {
        // Binding port 0 picks a free port. try-with-resources closes the socket before SdiServer
        // binds the same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        sdi = new SdiServer();
        // start returns the endpoint address; with "?wsdl" appended it becomes the WSDL URL the
        // helper is built from.
        helper = new SdiWSHelper(sdi.start(port) + "?wsdl", "tasApp", "tasKey");
    }

    @AfterClass
    public static void stopSdi() {
        sdi.stop();
    }

    @Test
    public void getFaPodStatusReturnsThePodRole() throws Exception {
        sdi.setRole("sysA", "svcA", PodDRCurrentRole.PASSIVE);
        assertEquals(PodDRCurrentRole.PASSIVE, helper.getFaPodStatus("sysA", "svcA").getRole());
        // No role was set for sysB/svcB, and the server answers ACTIVE for it.
        assertEquals(PodDRCurrentRole.ACTIVE, helper.getFaPodStatus("sysB", "svcB").getRole());
    }

    @Test
    public void updateSendsAdminUserWithMessageIdAndReplyTo() throws Exception {
        // sdi is static and shared by the tests, so the list is cleared to make the counts below
        // cover only this test.
        sdi.orders.clear();
        helper.update("http://127.0.0.1:1/callback", "sysA", "svcA", "admin1", "Ann", "Lee", "ann@example.com",
                      "Secret1", "CREATE_ADMIN", "corr-42");
        assertEquals(1, sdi.orders.size());
        SdiServer.Order order = sdi.orders.get(0);
        // The last argument of update becomes both the order's request id and its message id.
        assertEquals("corr-42", order.requestId.getId());
        assertEquals("corr-42", order.messageId);
        assertEquals("http://127.0.0.1:1/callback", order.replyTo);
        ServiceUpdateInstructions service = order.servicesToUpdate.get(0);
        assertEquals("sysA", service.getSystemName());
        assertEquals("CREATE_ADMIN", service.getOperation());
        assertEquals("admin1", service.getAdmin().getUserName());
        assertEquals("ann@example.com", service.getAdmin().getEmail());
        assertEquals("Secret1", service.getAdmin().getPassword());
        try {
            // The operation, names, email and password are null here; the helper must throw and
            // send nothing.
            helper.update("http://127.0.0.1:1/callback", "sysA", "svcA", "admin1", null, null, null, null, null, "corr-43");
            fail("an update without operation must be refused");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("cannot be null"));
        }
        // Still one order, so the refused update never reached the server.
        assertEquals(1, sdi.orders.size());
    }
}
