// Stand-in for the IDM REST server of the identity domains (users, roles, role grants in IdmStore,
// in memory). Every request carries Basic auth, checked against the store's users: below
// /{domain}/ against that domain's users, for the cross-domain /.common/.cloudPortal/api/v1/users
// search against the users of the ".common" domain (the service account). Requests below
// /{domain}/ go to the handler registered for the longest matching path prefix.
// Start: java -cp <classpath> -Didm.port=7001 -Didm.users=dom1/jane@example.com:pw,.common/svc:pw
//   -Didm.roles=dom1/TenantAdminGroup:jane@example.com,dom1/FAAdministrator standin.IdmServer
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class IdmServer {
    public static final String COMMON_DOMAIN = ".common";

    /** Handles a request below /{domain}/ whose Basic auth is a user of that domain. */
    public interface DomainHandler {
        void handle(HttpExchange x, String domain, String path, Map<String, String> query) throws IOException;
    }

    public final IdmStore store;
    private final HttpServer server;
    /** By path prefix after /{domain}; the bulk-load API goes below "/.bulkLoad/api/v1/". */
    private final Map<String, DomainHandler> handlers = new LinkedHashMap<String, DomainHandler>();

    private IdmServer(HttpServer server, IdmStore store) {
        this.server = server;
        this.store = store;
        IdmBulkLoadHandler.register(handlers, store);
    }

    public static IdmServer start(int port) throws IOException {
        IdmServer idm = new IdmServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), new IdmStore());
        idm.server.createContext("/", x -> {
            try {
                idm.route(x);
            } finally {
                x.close();
            }
        });
        idm.server.start();
        return idm;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void route(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        if (path.equals("/.common/.cloudPortal/api/v1/users")) {
            if (authenticated(x, COMMON_DOMAIN)) {
                List<Object> items = new ArrayList<Object>();
                for (IdmStore.User u : store.findUsersByEmail(null, query.get("email"))) {
                    items.add(toJson(u));
                }
                send(x, 200, Collections.singletonMap("items", items));
            }
            return;
        }
        int slash = path.indexOf('/', 1);
        String domain = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "" : path.substring(slash);
        if (!authenticated(x, domain)) {
            return;
        }
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (rest.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            send(x, 404, Collections.singletonMap("detail", "No resource " + path));
        } else {
            handlers.get(best).handle(x, domain, rest, query);
        }
    }

    /** Answers 401 and returns false unless the Basic auth is a user of the domain with its password. */
    private boolean authenticated(HttpExchange x, String domain) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] idPw = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            if (idPw.length == 2 && store.authenticate(domain, idPw[0], idPw[1])) {
                return true;
            }
        }
        x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + domain + "\"");
        send(x, 401, Collections.singletonMap("detail", "Unauthorized"));
        return false;
    }

    public static Map<String, Object> toJson(IdmStore.User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.id);
        m.put("login", u.login);
        m.put("email", u.email);
        m.put("firstName", u.firstName);
        m.put("lastName", u.lastName);
        m.put("displayName", u.displayName);
        m.put("domainName", u.domain);
        return m;
    }

    public static void send(HttpExchange x, int status, Object body) throws IOException {
        byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, decoded; the first value of a name wins. */
    public static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], "UTF-8");
                if (!m.containsKey(key)) {
                    m.put(key, kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        IdmServer idm = start(Integer.getInteger("idm.port", 7001));
        // Users: comma-separated domain/login:password entries.
        for (String entry : System.getProperty("idm.users", "").split(",")) {
            int slash = entry.indexOf('/');
            int colon = entry.indexOf(':', slash + 1);
            if (slash > 0 && colon > slash) {
                idm.store.addUser(entry.substring(0, slash), entry.substring(slash + 1, colon), entry.substring(colon + 1));
            }
        }
        // Roles: comma-separated domain/role entries, or domain/role:login to make that user (added when
        // not a user yet) a member; a role named again gets another member.
        for (String entry : System.getProperty("idm.roles", "").split(",")) {
            int slash = entry.indexOf('/');
            int colon = entry.indexOf(':', slash + 1);
            if (slash > 0) {
                String domain = entry.substring(0, slash);
                IdmStore.Role role = idm.store.addRole(domain, entry.substring(slash + 1, colon > 0 ? colon : entry.length()));
                if (colon > 0) {
                    String login = entry.substring(colon + 1);
                    IdmStore.User member = idm.store.findUser(domain, login);
                    idm.store.addGrant(domain, role.id, (member == null ? idm.store.addUser(domain, login, null) : member).id);
                }
            }
        }
        System.out.println("IDM REST stand-in at " + idm.getUrl());
    }
}
