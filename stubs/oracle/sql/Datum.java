// Stand-in for the Oracle JDBC driver's oracle.sql.Datum (base of the SQL values sent to and read from
// the Oracle database). No Oracle driver or server here: values are plain in-memory holders.
package oracle.sql;

public abstract class Datum {
}
