/*
 * Tests the deployed SDI callback listener through a JAX-WS client built from the central
 * deployment's WSDL, with Jetty started once for the class. Each case inserts a status row through
 * the listener's own getConnection, sends a callback whose RelatesTo header holds that row's
 * correlation id, and reads status_of_operation and result_of_operation back. It checks how SDI
 * status codes map to stored statuses, that unknown ids create no row and are logged, and that
 * unsaved statuses and unhandled callbacks return SOAP faults.
 */
package oracle.tas.rest.common.service.sdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.xml.ws.api.addressing.AddressingVersion;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.developer.WSBindingProvider;
import com.sun.xml.ws.message.StringHeader;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.SOAPFaultException;

import oracle.tas.provision.client.SDICallbackListener;
import oracle.tas.rest.common.service.JettyDeployment;
import oracle.tas.provision.client.types.CreateOrderFulfillment;
import oracle.tas.provision.client.types.ServiceUpdateFulfillment;
import oracle.tas.provision.client.types.UpdateOrderFulfillment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Posts SDI callbacks over SOAP, WS-Addressing RelatesTo set, to the running deployment's endpoint; needs db/start-db.sh. */
public class TRASDICallbackListenerTest {
    private static JettyDeployment deployment;
    private static Service service;
    /**
     * Unique per run through nanoTime, so cleanUp removes exactly this run's rows with one LIKE
     * pattern.
     */
    private static final String ID_PREFIX = "sdi-test-" + System.nanoTime() + "-";

    @BeforeClass
    public static void publish() throws Exception {
        deployment = JettyDeployment.start("central");
        String address = deployment.url + "/TRASDICallbackService";
        // Service.create reads the WSDL from the running deployment at this point, so Jetty must
        // already be started. The QName must match the service name that WSDL publishes.
        service = Service.create(new URL(address + "?wsdl"),
                                 new QName("http://sdi.service.common.rest.tas.oracle/", "TRASDICallbackService"));
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        deployment.stop();
        // The delete runs after the deployment stops, through the listener's static getConnection.
        update("DELETE FROM tas_rest_fusion_admin_pkg.fusion_admin_sdi_status WHERE correlation_id LIKE ?", ID_PREFIX + "%");
    }

    /**
     * Binds the single string parameter and returns the number of rows changed.
     */
    private static int update(String sql, String value) throws Exception {
        try (Connection con = TRASDICallbackListener.getConnection(); PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, value);
            return stmt.executeUpdate();
        }
    }

    /**
     * Each call gets a new port with addressing enabled and one outbound RelatesTo header. That
     * header is how a callback names the row it completes.
     */
    private static SDICallbackListener port(String correlationId) {
        SDICallbackListener port = service.getPort(SDICallbackListener.class, new AddressingFeature());
        ((WSBindingProvider) port).setOutboundHeaders(
            new Header[] { new StringHeader(AddressingVersion.W3C.relatesToTag, correlationId) });
        return port;
    }

    /**
     * Returns [status, result] for the row, or null when there is no row with that correlation id.
     */
    private static String[] storedStatus(String correlationId) throws Exception {
        try (Connection con = TRASDICallbackListener.getConnection();
             PreparedStatement stmt = con.prepareStatement("SELECT status_of_operation, result_of_operation"
                 + " FROM tas_rest_fusion_admin_pkg.fusion_admin_sdi_status WHERE correlation_id = ?")) {
            stmt.setString(1, correlationId);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
        }
    }

    /** The admin's row for correlationId, then its callback. */
    private static String[] complete(String correlationId, String sdiCode) throws Exception {
        // Only correlation_id is set, so both status columns start as null until the callback
        // fills them.
        update("INSERT INTO tas_rest_fusion_admin_pkg.fusion_admin_sdi_status (correlation_id) VALUES (?)", correlationId);
        UpdateOrderFulfillment fulfillment = new UpdateOrderFulfillment();
        ServiceUpdateFulfillment updated = new ServiceUpdateFulfillment();
        // sdiCode becomes the operation status of the one updated service.
        updated.setOperationStatus(sdiCode);
        fulfillment.getUpdatedServices().add(updated);
        port(correlationId).onUpdateOrderComplete(fulfillment);
        return storedStatus(correlationId);
    }

    @Test
    public void updateOrderCompleteStoresMappedStatusForCorrelationId() throws Exception {
        // SDI-00000 maps to SUCCESS, SDI-10001 to ALREADY_EXISTS with a fixed message, and
        // SDI-10003 to FAILED.
        assertEquals("SUCCESS", complete(ID_PREFIX + "ok", "SDI-00000")[0]);
        String[] exists = complete(ID_PREFIX + "exists", "SDI-10001");
        assertEquals("ALREADY_EXISTS", exists[0]);
        assertEquals("Service administrator to be created already exists.", exists[1]);
        assertEquals("FAILED", complete(ID_PREFIX + "policy", "SDI-10003")[0]);
        // a status of no known code, or none, counts as failed
        assertEquals("FAILED", complete(ID_PREFIX + "other", "SDI-99999")[0]);
        assertEquals("FAILED", complete(ID_PREFIX + "none", null)[0]);
        // no service in the fulfillment: the request counts as failed
        update("INSERT INTO tas_rest_fusion_admin_pkg.fusion_admin_sdi_status (correlation_id) VALUES (?)", ID_PREFIX + "empty");
        // An empty fulfillment has no updated services at all.
        port(ID_PREFIX + "empty").onUpdateOrderComplete(new UpdateOrderFulfillment());
        assertEquals("FAILED", storedStatus(ID_PREFIX + "empty")[0]);
    }

    @Test
    public void callbackOfUnknownCorrelationIdIsAFailedUpdate() throws Exception {
        // Jetty runs in this JVM, so records from the listener's logger reach this handler. It is
        // removed in finally so it does not keep collecting in later tests.
        final List<String> logged = new ArrayList<String>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(TRASDICallbackListener.class.getName()).addHandler(h);
        try {
            // Neither the prefixed id nor the empty string has a row, and storedStatus returning
            // null shows the callback inserted none.
            for (String unknown : new String[] { ID_PREFIX + "unknown", "" }) {
                port(unknown).onUpdateOrderComplete(new UpdateOrderFulfillment());
                assertNull(storedStatus(unknown));
            }
        } finally {
            Logger.getLogger(TRASDICallbackListener.class.getName()).removeHandler(h);
        }
        // Exactly one failure message for each of the two callbacks.
        assertEquals(2, java.util.Collections.frequency(logged, "Failed to update result of operation from SDI"));
    }

    @Test
    public void callbackWhoseStatusCannotBeSavedAnswersWithFault() throws Exception {
        // The row is inserted while tas.db.url is still unset, because update also goes through
        // getConnection.
        update("INSERT INTO tas_rest_fusion_admin_pkg.fusion_admin_sdi_status (correlation_id) VALUES (?)", ID_PREFIX + "down");
        System.setProperty("tas.db.url", "jdbc:postgresql://127.0.0.1:1/tas"); // no database there
        try {
            port(ID_PREFIX + "down").onUpdateOrderComplete(new UpdateOrderFulfillment());
            fail("a status that is not saved must not be answered as success");
        } catch (SOAPFaultException expected) {
        } finally {
            // Cleared in finally so storedStatus below and the other tests reach the real
            // database.
            System.clearProperty("tas.db.url");
        }
        // The row exists, since the array is not null, and its status is still null: nothing was
        // saved.
        assertNull(storedStatus(ID_PREFIX + "down")[0]);
    }

    @Test
    public void otherCallbacksAnswerWithFault() {
        try {
            // Any fault passes; the test checks only that a create callback is not answered as
            // success.
            port(ID_PREFIX + "create").onCreateOrderComplete(new CreateOrderFulfillment());
            fail("onCreateOrderComplete is not handled");
        } catch (SOAPFaultException expected) {
            // UnsupportedOperationException on the listener side
        }
    }
}
