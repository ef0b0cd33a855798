// Stand-in for the PaaS service manager (PSM): lists the service instances it holds per identity
// domain at /paas/core/api/v1.1/instancemgmt/{identityDomainName}/services (see InstanceListServer).
// Start: java -cp <classpath> -Dpsm.port=7003 [-Dpsm.user=U -Dpsm.password=P] [-Dpsm.data=file.json] standin.PsmServer
package standin;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PsmServer extends InstanceListServer {

    private PsmServer() {
        super("/paas/core/api/v1.1/instancemgmt/([^/]+)/services/?");
    }

    public static PsmServer start(int port) throws IOException {
        PsmServer server = new PsmServer();
        server.listen(port);
        return server;
    }

    /** An instance as PSM lists it: id, name, service type and status. */
    public void addInstance(String domainName, String id, String serviceType, String status) {
        Map<String, Object> instance = new HashMap<String, Object>();
        instance.put("id", id);
        instance.put("name", id);
        instance.put("service", Collections.singletonMap("type", serviceType));
        instance.put("status", status);
        instance.put("createdOn", System.currentTimeMillis());
        addInstance(domainName, instance);
    }

    public static void main(String[] args) throws IOException {
        new PsmServer().serve("psm", 7003);
    }
}
