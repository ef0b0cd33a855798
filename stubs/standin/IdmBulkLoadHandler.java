// Stand-in for the bulk-load API of the IDM REST server (part of IdmServer), below
// /{domain}/.bulkLoad/api/v1, on the users, roles and grants of IdmStore: users (search by userLogin,
// email or roleId; create; modify through POST with X-HTTP-Method-Override: PATCH, which refuses an
// email without '@'; delete), roles (search by searchKey) and roleGrants (by roleName or userId;
// grant; revoke). Lists page with limit/offset and link the next page (nextLink, hasMore). Errors come
// as JSON with errorCode and errorMessage, as IdmRestClient reads them. IdmServer checks the Basic
// auth before.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class IdmBulkLoadHandler implements IdmServer.DomainHandler {
    public static final String PREFIX = "/.bulkLoad/api/v1/";
    private static final String ERROR_URN = "urn:oracle:cloud:errorcode:idm:";

    private final IdmStore store;
    /** Manager id of each user id (IdmStore.User holds none). */
    private final Map<String, String> managers = new ConcurrentHashMap<String, String>();

    public IdmBulkLoadHandler(IdmStore store) {
        this.store = store;
    }

    /** Registers the handler for the whole bulk-load API. */
    public static void register(Map<String, IdmServer.DomainHandler> handlers, IdmStore store) {
        handlers.put(PREFIX, new IdmBulkLoadHandler(store));
    }

    public void handle(HttpExchange x, String domain, String path, Map<String, String> query) throws IOException {
        String[] parts = path.substring(PREFIX.length()).split("/");
        String collection = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        String method = x.getRequestMethod();
        if ("POST".equals(method) && "PATCH".equalsIgnoreCase(x.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
            method = "PATCH";
        }
        String route = method + " " + collection + (id == null ? "" : "/{id}");
        switch (route) {
        case "GET users":
            searchUsers(x, domain, query);
            break;
        case "POST users":
            createUser(x, domain, body(x));
            break;
        case "PATCH users/{id}":
            modifyUser(x, domain, id, body(x));
            break;
        case "DELETE users/{id}":
            deleteUser(x, domain, id);
            break;
        case "GET roles":
            List<Object> roles = new ArrayList<Object>();
            String key = query.get("searchKey") == null ? "" : query.get("searchKey").toLowerCase();
            for (IdmStore.Role r : store.roles) {
                if (r.domain.equals(domain) && r.name.toLowerCase().contains(key)) {
                    roles.add(toJson(r));
                }
            }
            page(x, query, roles);
            break;
        case "GET roleGrants":
            searchGrants(x, domain, query);
            break;
        case "POST roleGrants":
            grant(x, domain, body(x));
            break;
        case "DELETE roleGrants/{id}":
            for (IdmStore.Grant g : store.grants) {
                if (g.domain.equals(domain) && g.id.equals(id)) {
                    store.grants.remove(g);
                    noContent(x);
                    return;
                }
            }
            error(x, 404, "not-found", "No role grant " + id);
            break;
        default:
            error(x, 405, "method-not-allowed", route + " is not supported");
        }
    }

    private void searchUsers(HttpExchange x, String domain, Map<String, String> query) throws IOException {
        List<Object> items = new ArrayList<Object>();
        for (IdmStore.User u : store.users) {
            if (u.domain.equals(domain)
                && (query.get("userLogin") == null || u.login.equalsIgnoreCase(query.get("userLogin")))
                && (query.get("email") == null || query.get("email").equalsIgnoreCase(u.email))
                && (query.get("roleId") == null || findGrant(domain, query.get("roleId"), u.id) != null)) {
                items.add(toJson(u));
            }
        }
        page(x, query, items);
    }

    private void createUser(HttpExchange x, String domain, JsonNode body) throws IOException {
        String login = text(body, "login");
        if (login == null || text(body, "email") == null || text(body, "lastName") == null) {
            error(x, 400, "invalid-request", "A user needs a login, an email and a last name");
            return;
        }
        if (store.findUser(domain, login) != null) {
            error(x, 409, "user-exists", "A user with login " + login + " already exists");
            return;
        }
        IdmStore.User u = store.addUser(domain, login, null);
        update(u, body);
        IdmServer.send(x, 201, toJson(u));
    }

    private void modifyUser(HttpExchange x, String domain, String id, JsonNode body) throws IOException {
        IdmStore.User u = findUserById(domain, id);
        if (u == null) {
            error(x, 404, "not-found", "No user " + id);
            return;
        }
        if (text(body, "email") != null && !text(body, "email").contains("@")) {
            error(x, 400, "invalid-request", "Invalid email " + text(body, "email"));
            return;
        }
        update(u, body);
        IdmServer.send(x, 200, toJson(u));
    }

    private void deleteUser(HttpExchange x, String domain, String id) throws IOException {
        IdmStore.User u = findUserById(domain, id);
        if (u == null) {
            error(x, 404, "not-found", "No user " + id);
            return;
        }
        store.users.remove(u);
        managers.remove(u.id);
        for (IdmStore.Grant g : store.grants) {
            if (g.userId.equals(u.id)) {
                store.grants.remove(g);
            }
        }
        noContent(x);
    }

    /** The given (non-null) attributes replace the user's; the login stays. */
    private void update(IdmStore.User u, JsonNode body) {
        if (text(body, "email") != null) {
            u.email = text(body, "email");
        }
        if (text(body, "firstName") != null) {
            u.firstName = text(body, "firstName");
        }
        if (text(body, "lastName") != null) {
            u.lastName = text(body, "lastName");
        }
        if (text(body, "displayName") != null) {
            u.displayName = text(body, "displayName");
        }
        if (text(body.path("manager"), "id") != null) {
            managers.put(u.id, text(body.path("manager"), "id"));
        }
    }

    private void searchGrants(HttpExchange x, String domain, Map<String, String> query) throws IOException {
        String roleId = null;
        if (query.get("roleName") != null) {
            IdmStore.Role r = findRole(domain, null, query.get("roleName"));
            if (r == null) {
                error(x, 404, "not-found", "No role " + query.get("roleName"));
                return;
            }
            roleId = r.id;
        }
        List<Object> items = new ArrayList<Object>();
        for (IdmStore.Grant g : store.grants) {
            if (g.domain.equals(domain) && (roleId == null || g.roleId.equals(roleId))
                && (query.get("userId") == null || g.userId.equals(query.get("userId")))) {
                items.add(toJson(g));
            }
        }
        page(x, query, items);
    }

    private void grant(HttpExchange x, String domain, JsonNode body) throws IOException {
        IdmStore.Role r = findRole(domain, text(body.path("role"), "id"), text(body.path("role"), "name"));
        IdmStore.User u = findUserById(domain, text(body.path("user"), "id"));
        if (r == null || u == null) {
            error(x, 400, "invalid-request", "A role grant needs a known role and user");
            return;
        }
        if (findGrant(domain, r.id, u.id) != null) {
            error(x, 409, "grant-exists", u.login + " already holds " + r.name);
            return;
        }
        IdmServer.send(x, 201, toJson(store.addGrant(domain, r.id, u.id)));
    }

    private IdmStore.User findUserById(String domain, String id) {
        for (IdmStore.User u : store.users) {
            if (u.domain.equals(domain) && u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private IdmStore.Role findRole(String domain, String id, String name) {
        for (IdmStore.Role r : store.roles) {
            if (r.domain.equals(domain) && (id != null ? r.id.equals(id) : r.name.equalsIgnoreCase(name))) {
                return r;
            }
        }
        return null;
    }

    private IdmStore.Grant findGrant(String domain, String roleId, String userId) {
        for (IdmStore.Grant g : store.grants) {
            if (g.domain.equals(domain) && g.roleId.equals(roleId) && g.userId.equals(userId)) {
                return g;
            }
        }
        return null;
    }

    private Map<String, Object> toJson(IdmStore.User u) {
        Map<String, Object> m = IdmServer.toJson(u);
        if (managers.containsKey(u.id)) {
            m.put("manager", Collections.singletonMap("id", managers.get(u.id)));
        }
        return m;
    }

    private static Map<String, Object> toJson(IdmStore.Role r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", r.id);
        m.put("name", r.name);
        m.put("displayName", r.name);
        return m;
    }

    private Map<String, Object> toJson(IdmStore.Grant g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.id);
        IdmStore.User u = findUserById(g.domain, g.userId);
        m.put("user", u == null ? Collections.singletonMap("id", g.userId) : toJson(u));
        IdmStore.Role r = findRole(g.domain, g.roleId, null);
        m.put("role", r == null ? Collections.singletonMap("id", g.roleId) : toJson(r));
        return m;
    }

    /** One page (offset, limit; default all) of the items, with hasMore and the next page's link. */
    private static void page(HttpExchange x, Map<String, String> query, List<Object> all) throws IOException {
        int offset = query.get("offset") == null ? 0 : Integer.parseInt(query.get("offset"));
        int limit = query.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(query.get("limit"));
        int end = (int) Math.min(all.size(), (long) offset + limit);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("items", offset < end ? all.subList(offset, end) : new ArrayList<Object>());
        body.put("hasMore", end < all.size());
        if (end < all.size()) {
            StringBuilder next = new StringBuilder("http://").append(x.getRequestHeaders().getFirst("Host"))
                .append(x.getRequestURI().getRawPath()).append("?offset=").append(end);
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!"offset".equals(q.getKey())) {
                    next.append('&').append(URLEncoder.encode(q.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(q.getValue(), "UTF-8"));
                }
            }
            body.put("nextLink", next.toString());
        }
        IdmServer.send(x, 200, body);
    }

    private static void error(HttpExchange x, int status, String code, String message) throws IOException {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("httpStatusCode", status);
        e.put("errorCode", ERROR_URN + code);
        e.put("errorMessage", message);
        IdmServer.send(x, status, e);
    }

    private static void noContent(HttpExchange x) throws IOException {
        x.sendResponseHeaders(204, -1);
    }

    private static JsonNode body(HttpExchange x) throws IOException {
        JsonNode n = new ObjectMapper().readTree(x.getRequestBody());
        return n == null ? new ObjectMapper().createObjectNode() : n;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() || v.asText().isEmpty() ? null : v.asText();
    }
}
