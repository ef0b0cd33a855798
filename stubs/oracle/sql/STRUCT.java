// Stand-in for the Oracle JDBC driver's oracle.sql.STRUCT (a database object-type value). It holds the
// type name and the attribute values it is built with: positional (in the type's attribute order) or
// by attribute name.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends Datum implements Struct {
    private final String typeName;
    private final Object[] attributes;
    private final Map<String, Object> attributeMap;

    public STRUCT(StructDescriptor desc, Connection conn, Object[] attributes) throws SQLException {
        this.typeName = desc.getName();
        this.attributes = attributes;
        this.attributeMap = null;
    }

    public STRUCT(StructDescriptor desc, Connection conn, Map<String, Object> attributeMap) throws SQLException {
        this.typeName = desc.getName();
        this.attributes = attributeMap.values().toArray();
        this.attributeMap = attributeMap;
    }

    @Override
    public String getSQLTypeName() {
        return typeName;
    }

    @Override
    public Object[] getAttributes() {
        return attributes;
    }

    @Override
    public Object[] getAttributes(Map<String, Class<?>> map) {
        return attributes;
    }

    /** The values by attribute name, when built from a map; else null. */
    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }
}
