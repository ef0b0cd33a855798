package oracle.tas.common.db;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Hands out the data source of the TAS database. Settings are the system properties tas.db.url,
 * tas.db.user and tas.db.password; they default to the local PostgreSQL database that
 * db/start-db.sh starts (port from the environment variable PGPORT_TAS, default 55432).
 */
public class TasDbManager {
    public static final String URL_PROPERTY = "tas.db.url";
    public static final String USER_PROPERTY = "tas.db.user";
    public static final String PASSWORD_PROPERTY = "tas.db.password";

    private static final TasDbManager s_instance = new TasDbManager();
    private DataSource dataSource;
    private String dataSourceUrl;

    public static TasDbManager getInstance() {
        return s_instance;
    }

    /**
     * The data source is built again when the URL setting changes. escapeSyntaxCallMode lets
     * "{call pkg.proc(...)}" statements call PostgreSQL procedures.
     */
    public synchronized DataSource getDataSource() throws MalformedDbConfiguration {
        String port = System.getenv("PGPORT_TAS") == null ? "55432" : System.getenv("PGPORT_TAS");
        String url = System.getProperty(URL_PROPERTY,
            "jdbc:postgresql://127.0.0.1:" + port + "/tas?escapeSyntaxCallMode=callIfNoReturn");
        if (!url.startsWith("jdbc:postgresql:")) {
            throw new MalformedDbConfiguration("Unsupported database URL in " + URL_PROPERTY + ": " + url);
        }
        if (dataSource == null || !url.equals(dataSourceUrl)) {
            DriverManagerDataSource ds = new DriverManagerDataSource(url,
                System.getProperty(USER_PROPERTY, "tas"), System.getProperty(PASSWORD_PROPERTY, "tas"));
            ds.setDriverClassName("org.postgresql.Driver");
            dataSource = ds;
            dataSourceUrl = url;
        }
        return dataSource;
    }
}
