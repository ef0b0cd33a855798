// Stand-in for the notification service: accepts notification requests
// (POST /{version}/components/{componentId}/notificationTypes/{type}/requests, answered 201 with the
// Location of the stored request; 400 when a recipient has neither a role nor the address of its
// channel) and rendering requests (POST /{version}/renderings, answered with the email subject and
// HTML body built from the payload). It sends no mail or SMS; it keeps every request it accepts,
// read back with GET /received (or received() in-process).
// Start: java -cp <classpath> -Dnotification.port=7002 standin.NotificationServer
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * handle routes every request: GET /received returns all kept requests as a JSON array, any other
 * method but POST gets 405, a body that does not parse as a JSON object gets 400, and then the
 * path picks notification requests or renderings, else 404; a RuntimeException becomes a 500
 * carrying its text. Both POST kinds pass through keep, which stores the payload with an id made
 * of the list size plus one and the clock's nanoseconds in hex, such as 3-1a2b. render takes its
 * subject from data.message, then data.communication, then the notification type id.
 */
public class NotificationServer {
    private static final Pattern REQUESTS =
        Pattern.compile("/([^/]+)/components/([^/]+)/notificationTypes/([^/]+)/requests");
    private static final Pattern RENDERINGS = Pattern.compile("/([^/]+)/renderings");

    /** A request as it was accepted. */
    public static class Received {
        public String id;
        public String kind;              // NOTIFICATION or RENDERING
        public String componentId;
        public String notificationType;
        public JsonNode payload;
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private HttpServer server;

    public static NotificationServer start(int port) throws IOException {
        NotificationServer ns = new NotificationServer();
        ns.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ns.server.createContext("/", ns::handle);
        ns.server.start();
        return ns;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> received() {
        return new ArrayList<Received>(received);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && "/received".equals(path)) {
                ArrayNode all = mapper.createArrayNode();
                for (Received r : received) {
                    all.add(mapper.valueToTree(r));
                }
                send(ex, 200, all);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error("Method not allowed"));
                return;
            }
            JsonNode payload;
            try {
                payload = mapper.readTree(read(ex.getRequestBody()));
            } catch (IOException e) {
                payload = null;
            }
            if (payload == null || !payload.isObject()) {
                send(ex, 400, error("The body is not a JSON object"));
                return;
            }
            Matcher m = REQUESTS.matcher(path);
            if (m.matches()) {
                if (!payload.path("recipients").isArray() || payload.path("recipients").size() == 0) {
                    send(ex, 400, error("A notification request needs recipients"));
                    return;
                }
                for (JsonNode recipient : payload.path("recipients")) {
                    String address = "SMS".equals(recipient.path("channelType").asText()) ? "phoneNumber" : "emailAddress";
                    if (text(recipient, address) == null && !recipient.path("role").isObject()) {
                        send(ex, 400, error("A recipient has no " + address + " for its channel"));
                        return;
                    }
                }
                Received r = keep("NOTIFICATION", m.group(2), m.group(3), payload);
                ex.getResponseHeaders().add("Location", getBaseUrl() + path + "/" + r.id);
                ObjectNode answer = mapper.createObjectNode();
                answer.put("id", r.id);
                send(ex, 201, answer);
                return;
            }
            if (RENDERINGS.matcher(path).matches()) {
                JsonNode request = payload.path("notificationRequest");
                JsonNode type = request.path("notificationType");
                keep("RENDERING", type.path("componentId").getTextValue(), type.path("id").getTextValue(), payload);
                send(ex, 200, render(request.path("data"), payload.path("recipient"), type.path("id").getTextValue()));
                return;
            }
            send(ex, 404, error("Unknown resource " + path));
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    /** Subject: the message subject (else the communication's); body: the greeting and the description. */
    private ObjectNode render(JsonNode data, JsonNode recipient, String notificationType) {
        String subject = text(data.path("message"), "subject");
        if (subject == null) {
            subject = text(data.path("communication"), "subject");
        }
        if (subject == null) {
            subject = notificationType;
        }
        String description = text(data.path("message"), "description");
        if (description == null) {
            description = text(data.path("communication"), "description");
        }
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h1>").append(escape(subject)).append("</h1>");
        String name = text(recipient, "displayName");
        if (name != null) {
            html.append("<p>Dear ").append(escape(name)).append(",</p>");
        }
        if (description != null) {
            html.append("<div>").append(description).append("</div>");
        }
        String url = text(data, "url");
        if (url != null) {
            html.append("<p><a href=\"").append(escape(url)).append("\">").append(escape(url)).append("</a></p>");
        }
        html.append("</body></html>");
        ObjectNode answer = mapper.createObjectNode();
        ObjectNode email = answer.putObject("email");
        email.put("subject", subject);
        email.put("bodyHtml", html.toString());
        return answer;
    }

    private Received keep(String kind, String componentId, String notificationType, JsonNode payload) {
        Received r = new Received();
        r.id = String.valueOf(received.size() + 1) + "-" + Long.toHexString(System.nanoTime());
        r.kind = kind;
        r.componentId = componentId;
        r.notificationType = notificationType;
        r.payload = payload;
        received.add(r);
        return r;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private ObjectNode error(String message) {
        ObjectNode e = mapper.createObjectNode();
        e.put("message", message);
        return e;
    }

    private void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        NotificationServer ns = start(Integer.getInteger("notification.port", 7002));
        System.out.println("Notification stand-in at " + ns.getBaseUrl());
    }
}
