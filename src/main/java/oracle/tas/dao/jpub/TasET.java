/*
 * Maps the TAS_E_T database object to Java and back, and acts as its own factory so the driver can
 * build instances from a STRUCT a procedure returns. A null datum gives a null TasET, which
 * TasExceptionHandler treats as success.
 */
package oracle.tas.dao.jpub;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * The TAS_E_T error object of the TAS database procedures: error name, error code, error message
 * and the SQL error message, in this attribute order.
 */
public class TasET implements ORAData, ORADataFactory {
    public static final String _SQL_NAME = "TAS_E_T";
    /**
     * All-null instance that getORADataFactory returns; create builds fresh instances and never
     * fills this one.
     */
    private static final TasET _factory = new TasET(null, null, null, null);

    private String ename;
    private String ecode;
    private String errm;
    private String sqlErrm;

    public TasET(String ename, String ecode, String errm, String sqlErrm) {
        this.ename = ename;
        this.ecode = ecode;
        this.errm = errm;
        this.sqlErrm = sqlErrm;
    }

    public static ORADataFactory getORADataFactory() {
        return _factory;
    }

    @Override
    public ORAData create(Datum d, int sqlType) throws SQLException {
        if (d == null) {
            return null;
        }
        // Attributes arrive in declaration order, so indexes 0 to 3 map to ename, ecode, errm and
        // sqlErrm; a STRUCT with fewer than four attributes throws here.
        Object[] a = ((STRUCT) d).getAttributes();
        return new TasET(str(a[0]), str(a[1]), str(a[2]), str(a[3]));
    }

    private static String str(Object o) {
        // toString keeps a non-string attribute value, such as a numeric code, usable as text.
        return o == null ? null : o.toString();
    }

    @Override
    public Datum toDatum(Connection c) throws SQLException {
        // Writes the four fields back in the same order create reads them; the descriptor is
        // looked up by type name on the given connection.
        return new STRUCT(StructDescriptor.createDescriptor(_SQL_NAME, c), c, new Object[] { ename, ecode, errm, sqlErrm });
    }

    public String getEname() {
        return ename;
    }

    public String getEcode() {
        return ecode;
    }

    public String getErrm() {
        return errm;
    }

    public String getSqlErrm() {
        return sqlErrm;
    }
}
