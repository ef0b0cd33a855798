// Base of the stand-ins for the service managers that list the service instances of an identity
// domain (PsmServer, ComputeApiServer): holds instances per domain in memory and answers GET on its
// listing path with {"items":[...]}, or 404 "No such service" (text/plain) for a domain it does not
// hold. With a credential set, it asks for that Basic auth and for the X-ID-TENANT-NAME header
// naming the domain (401 otherwise).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public abstract class InstanceListServer implements HttpHandler {
    private final Pattern path;
    private final Map<String, List<Map<String, Object>>> domains = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    private String authorization;
    private HttpServer server;

    /** pathRegex: the listing path, its first group the identity domain name. */
    protected InstanceListServer(String pathRegex) {
        path = Pattern.compile(pathRegex);
    }

    protected void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts from the system properties prefix.port (or defaultPort), prefix.user and prefix.password, and prefix.data: a JSON file {"domain":[instance, ...]}. */
    protected void serve(String prefix, int defaultPort) throws IOException {
        requireCredential(System.getProperty(prefix + ".user"), System.getProperty(prefix + ".password"));
        String data = System.getProperty(prefix + ".data");
        if (data != null) {
            Map<String, List<Map<String, Object>>> held = new ObjectMapper().readValue(new File(data),
                new TypeReference<Map<String, List<Map<String, Object>>>>() { });
            for (Map.Entry<String, List<Map<String, Object>>> domain : held.entrySet()) {
                addDomain(domain.getKey());
                domains.get(domain.getKey()).addAll(domain.getValue());
            }
        }
        listen(Integer.getInteger(prefix + ".port", defaultPort));
        System.out.println(getClass().getSimpleName() + " stand-in at http://127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests must then carry this Basic auth; a null user lets every request in. */
    public void requireCredential(String user, String password) {
        authorization = user == null ? null : "Basic " + DatatypeConverter.printBase64Binary((user + ":" + password).getBytes());
    }

    /** A domain held with no instances yet. */
    public void addDomain(String domainName) {
        if (!domains.containsKey(domainName)) {
            domains.put(domainName, new CopyOnWriteArrayList<Map<String, Object>>());
        }
    }

    public void addInstance(String domainName, Map<String, Object> instance) {
        addDomain(domainName);
        domains.get(domainName).add(instance);
    }

    public void removeDomain(String domainName) {
        domains.remove(domainName);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = path.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
            send(exchange, 404, "text/plain", "No such resource".getBytes("UTF-8"));
            return;
        }
        String domainName = m.group(1);
        if (authorization != null && (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !domainName.equals(exchange.getRequestHeaders().getFirst("X-ID-TENANT-NAME")))) {
            send(exchange, 401, "text/plain", "Unauthorized".getBytes("UTF-8"));
            return;
        }
        List<Map<String, Object>> instances = domains.get(domainName);
        if (instances == null) {
            send(exchange, 404, "text/plain", ("No such service: " + domainName).getBytes("UTF-8"));
            return;
        }
        byte[] body = new ObjectMapper().writeValueAsBytes(Collections.singletonMap("items", instances));
        send(exchange, 200, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
