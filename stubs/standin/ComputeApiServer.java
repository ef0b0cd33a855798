// Stand-in for the compute console API: lists the compute instances it holds per identity domain
// at /{identityDomainName}/instances (see InstanceListServer).
// Start: java -cp <classpath> -Dcompute.port=7004 [-Dcompute.user=U -Dcompute.password=P] [-Dcompute.data=file.json] standin.ComputeApiServer
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ComputeApiServer extends InstanceListServer {

    private ComputeApiServer() {
        super("/([^/]+)/instances/?");
    }

    public static ComputeApiServer start(int port) throws IOException {
        ComputeApiServer server = new ComputeApiServer();
        server.listen(port);
        return server;
    }

    /** An instance as the API lists it: id, name and status. */
    public void addInstance(String domainName, String id, String status) {
        Map<String, Object> instance = new HashMap<String, Object>();
        instance.put("id", id);
        instance.put("name", id);
        instance.put("status", status);
        instance.put("createdOn", System.currentTimeMillis());
        addInstance(domainName, instance);
    }

    public static void main(String[] args) throws IOException {
        new ComputeApiServer().serve("compute", 7004);
    }
}
