// Stand-in for the SDI (service deployment infrastructure) SOAP service: answers getFaPodDRStatus
// from a role table kept in memory and keeps every update order it receives, with its WS-Addressing
// MessageID and ReplyTo. It runs no order and sends no callback.
// Start: java -cp <classpath> -Dsdi.port=7011 standin.SdiServer   (WSDL: http://127.0.0.1:7011/sdi?wsdl)
package standin;

import com.sun.xml.ws.api.addressing.AddressingVersion;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.MessageHeaders;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;

import oracle.tas.provision.client.SDI;
import oracle.tas.provision.sdi.FaPodDRStatus;
import oracle.tas.provision.sdi.PodDRCurrentRole;
import oracle.tas.provision.sdi.RequestId;
import oracle.tas.provision.sdi.ServiceUpdateInstructions;

@WebService(endpointInterface = "oracle.tas.provision.client.SDI", targetNamespace = SDI.NAMESPACE,
            serviceName = "SDIService", portName = "SDIPort")
public class SdiServer implements SDI {
    /** An update order as it was received. */
    public static class Order {
        public RequestId requestId;
        public List<ServiceUpdateInstructions> servicesToUpdate;
        public String messageId;
        public String replyTo;
    }

    @Resource
    private WebServiceContext wsContext;

    private final Map<String, PodDRCurrentRole> roles = new ConcurrentHashMap<String, PodDRCurrentRole>();
    private final PodDRCurrentRole defaultRole =
        PodDRCurrentRole.valueOf(System.getProperty("sdi.role", PodDRCurrentRole.ACTIVE.name()));
    public final List<Order> orders = new CopyOnWriteArrayList<Order>();

    private Endpoint endpoint;

    /** Publishes the service at http://127.0.0.1:port/sdi; its WSDL is that address with ?wsdl. */
    public String start(int port) {
        String address = "http://127.0.0.1:" + port + "/sdi";
        endpoint = Endpoint.publish(address, this);
        return address;
    }

    public void stop() {
        endpoint.stop();
    }

    /** Sets the role of one pod; other pods report the sdi.role setting (default ACTIVE). */
    public void setRole(String systemName, String serviceName, PodDRCurrentRole role) {
        roles.put(systemName + "/" + serviceName, role);
    }

    @Override
    public FaPodDRStatus getFaPodDRStatus(String systemName, String serviceName) {
        PodDRCurrentRole role = roles.get(systemName + "/" + serviceName);
        FaPodDRStatus status = new FaPodDRStatus();
        status.setRole(role == null ? defaultRole : role);
        return status;
    }

    @Override
    public void update(RequestId requestId, List<ServiceUpdateInstructions> servicesToUpdate, String comment) {
        MessageHeaders headers = (MessageHeaders) wsContext.getMessageContext().get("com.sun.xml.ws.api.message.HeaderList");
        Order order = new Order();
        order.requestId = requestId;
        order.servicesToUpdate = servicesToUpdate;
        Header messageId = headers.get(AddressingVersion.W3C.messageIDTag, true);
        order.messageId = messageId == null ? null : messageId.getStringContent();
        Header replyTo = headers.get(AddressingVersion.W3C.replyToTag, true);
        try {
            order.replyTo = replyTo == null ? null : replyTo.readAsEPR(AddressingVersion.W3C).getAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable ReplyTo header", e);
        }
        orders.add(order);
    }

    public static void main(String[] args) {
        String address = new SdiServer().start(Integer.getInteger("sdi.port", 7011));
        System.out.println("SDI stand-in at " + address + "?wsdl");
    }
}
