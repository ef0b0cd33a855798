// Stand-in for the Oracle JDBC driver's oracle.sql.BLOB (a temporary database large object). It keeps
// the written bytes in memory.
package oracle.sql;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

public class BLOB extends Datum {
    public static final int MODE_READWRITE = 1;

    private final Connection conn;
    private final boolean temporary;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();
    private boolean open;

    private BLOB(Connection conn, boolean temporary) {
        this.conn = conn;
        this.temporary = temporary;
    }

    /**
     * Cache and duration are ignored here; the driver uses them for the database temporary LOB.
     */
    public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new BLOB(conn, true);
    }

    public void open(int mode) throws SQLException {
        open = true;
    }

    public boolean isOpen() throws SQLException {
        return open;
    }

    public void close() throws SQLException {
        open = false;
    }

    public boolean isTemporary() throws SQLException {
        return temporary;
    }

    public void freeTemporary() throws SQLException {
        data = new ByteArrayOutputStream();
    }

    public Connection getConnection() throws SQLException {
        return conn;
    }

    /** Positions start at 1; writing starts over at the given position. */
    public OutputStream setBinaryStream(long pos) throws SQLException {
        // Drops bytes from pos on; JDBC Blob writing overwrites and keeps later bytes.
        byte[] kept = data.toByteArray();
        data = new ByteArrayOutputStream();
        data.write(kept, 0, (int) Math.min(kept.length, Math.max(pos - 1, 0)));
        return data;
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        setBinaryStream(pos);
        data.write(bytes, 0, bytes.length);
        return bytes.length;
    }

    public byte[] getBytes() {
        return data.toByteArray();
    }
}
