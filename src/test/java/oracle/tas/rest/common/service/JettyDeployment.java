package oracle.tas.rest.common.service;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import oracle.tas.rest.common.filters.LinksResponseFilter;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A deployment (src/main/webapp/WEB-INF/web-NAME.xml) running in an embedded Jetty on a free loopback
 * port with the realm "tas", for the tests of the deployments; and their HTTP requests.
 */
public final class JettyDeployment {
    public final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    public final WebAppContext app = new WebAppContext("src/main/webapp", "/");
    public final String url;

    private JettyDeployment(String name) throws Exception {
        app.setDescriptor("src/main/webapp/WEB-INF/web-" + name + ".xml");
        app.setParentLoaderPriority(true);
        app.setThrowUnavailableOnStartupException(true);
        app.getSecurityHandler().setLoginService(new HashLoginService("tas", "src/main/webapp/WEB-INF/realm.properties"));
        server.setHandler(app);
        try {
            server.start();
        } catch (Exception e) {
            stop();
            throw e;
        }
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static JettyDeployment start(String name) throws Exception {
        return new JettyDeployment(name);
    }

    /** Points tas.credstore.file, until stop, at a new file of these "map/key=user:password" lines. */
    public static void credentials(String... lines) throws IOException {
        File file = File.createTempFile("credstore", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("tas.credstore.file", file.getPath());
    }

    /** Stops Jetty, whose listener unregisters the MBeans: registered again, with their defaults, for later tests. */
    public void stop() throws Exception {
        server.stop();
        System.clearProperty("tas.credstore.file");
        LinksResponseFilter.setCurrentLinksResponseFilter(null);
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(TractlMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
    }

    /** A request with Basic "user:password" credentials when not null, and the header name/value pairs whose value is not null. */
    public static HttpURLConnection open(String method, String url, String credentials, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (credentials != null) {
            c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
        }
        return c;
    }

    /** The status of such a request. */
    public static int status(String method, String url, String credentials, String... headers) throws IOException {
        HttpURLConnection c = open(method, url, credentials, headers);
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }
}
