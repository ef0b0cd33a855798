/*
 * Flattens one ImpersonationGrant, with its impersonator, impersonatee, decider and revoker
 * parties, into a positional Oracle STRUCT of type TRA_IMPERSONATION_GRANT_T. Each optional party
 * object is first replaced by a freshly constructed empty one when it or its parent is null, so
 * the array can be built without further null checks. Ids come from
 * DataUtils.getIdFromPojoNoThrow, dates from DataUtils.getDBTimestampFromJavaDate, and enums are
 * sent by name. toString delegates to the grant.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.ImpersonationGrant;
import oracle.tas.rest.model.ImpersonationGrantAdminUser;
import oracle.tas.rest.model.ImpersonationGrantOracleUser;
import oracle.tas.rest.model.ImpersonationGrantUserSet;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * @see {@code tra_impersonation_grant_t}
 */
public class TasRestImpersonationGrantType extends AbstractSqlTypeValue {

	/**
	 * The grant being converted. It is read only at bind time and must be non-null for both
	 * createTypeValue and toString.
	 */
	private ImpersonationGrant o;
	
	public TasRestImpersonationGrantType(ImpersonationGrant o) {
		this.o = o;
	}
	
	@Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// Falls back to a new empty user object when the party or its oracle user is absent. The
		// getter calls in the array below then work on an object instead of null.
		ImpersonationGrantOracleUser impersonationGrantOracleUser =
		        o.getImpersonator() != null && o.getImpersonator().getOracleUser() != null ?
		        o.getImpersonator().getOracleUser() : new ImpersonationGrantOracleUser();
		ImpersonationGrantOracleUser deciderOracleUser =
	            o.getDecider() != null && o.getDecider().getOracleUser() != null ?
	            o.getDecider().getOracleUser() : new ImpersonationGrantOracleUser();
        ImpersonationGrantOracleUser revokerOracleUser =
                o.getRevoker() != null && o.getRevoker().getOracleUser() != null ?
                o.getRevoker().getOracleUser() : new ImpersonationGrantOracleUser();
	    // The same fallback pattern applies to the impersonatee's user set and to the decider,
	    // revoker and impersonatee admin users.
	    ImpersonationGrantUserSet impersonationGrantUserSet = 
	            o.getImpersonatee() != null && o.getImpersonatee().getUserSet() != null ?
                o.getImpersonatee().getUserSet() : new ImpersonationGrantUserSet();	    
	    ImpersonationGrantAdminUser deciderUser =
	            o.getDecider() != null && o.getDecider().getUser() != null ?
	            o.getDecider().getUser() : new ImpersonationGrantAdminUser();
        ImpersonationGrantAdminUser revokerUser =
                o.getRevoker() != null && o.getRevoker().getUser() != null ?
                o.getRevoker().getUser() : new ImpersonationGrantAdminUser(); 
        ImpersonationGrantAdminUser impersonateeUser =
                o.getImpersonatee() != null && o.getImpersonatee().getUser() != null ?
                o.getImpersonatee().getUser() : new ImpersonationGrantAdminUser();
        
        // The array holds 39 positional values: the grant id, three blocks of oracle user name
        // fields each followed by an admin id, the request, decision and revoke times with their
        // justifications, the start and end times, status, access type, internal flag, and finally
        // user names paired with account or identity domain ids. Adding or reordering a value
        // means matching the object type's attribute order exactly.
        Object[] vals = new Object[] { 
            DataUtils.getIdFromPojoNoThrow(o),
            impersonationGrantOracleUser.getUserName(),
            impersonationGrantOracleUser.getLastName(),
            impersonationGrantOracleUser.getFirstName(),
            impersonationGrantOracleUser.getMiddleName(),
            impersonationGrantOracleUser.getEmail(),
            DataUtils.getIdFromPojoNoThrow(o.getImpersonatee() != null ? o.getImpersonatee().getAdmin() : null),
            DataUtils.getIdFromPojoNoThrow(o.getImpersonatee() != null ? o.getImpersonatee().getAccount() : null),
            deciderOracleUser.getUserName(),
            deciderOracleUser.getLastName(),
            deciderOracleUser.getFirstName(),
            deciderOracleUser.getMiddleName(),
            deciderOracleUser.getEmail(),
            DataUtils.getIdFromPojoNoThrow(o.getDecider() != null ? o.getDecider().getAdmin() : null),
            revokerOracleUser.getUserName(),
            revokerOracleUser.getLastName(),
            revokerOracleUser.getFirstName(),
            revokerOracleUser.getMiddleName(),
            revokerOracleUser.getEmail(),
            DataUtils.getIdFromPojoNoThrow(o.getRevoker() != null ? o.getRevoker().getAdmin() : null),
            DataUtils.getDBTimestampFromJavaDate(o.getRequestTime()),
            o.getRequestJustification(),
            DataUtils.getDBTimestampFromJavaDate(o.getDecisionTime()),
            o.getDecisionJustification(),
            DataUtils.getDBTimestampFromJavaDate(o.getRevokeTime()),
            o.getRevokeJustification(),
            DataUtils.getDBTimestampFromJavaDate(o.getStartTime()),
            DataUtils.getDBTimestampFromJavaDate(o.getEndTime()),
            o.getStatus() == null ? null : o.getStatus().name(),
            o.getAccessType() == null ? null : o.getAccessType().name(),
            DataUtils.getDBBooleanFromJavaBoolean(o.getInternal()),
            impersonationGrantUserSet.getUserName(),
            DataUtils.getIdFromPojoNoThrow(impersonationGrantUserSet.getAccount()),
            deciderUser.getUserName(),
            DataUtils.getIdFromPojoNoThrow(deciderUser.getIdentityDomain()),
            revokerUser.getUserName(),
            DataUtils.getIdFromPojoNoThrow(revokerUser.getIdentityDomain()),
            impersonateeUser.getUserName(),
            DataUtils.getIdFromPojoNoThrow(impersonateeUser.getIdentityDomain())
        };
        // The descriptor uses the fixed type name, so the typeName argument has no effect.
        return new STRUCT(StructDescriptor.createDescriptor("TRA_IMPERSONATION_GRANT_T", conn), conn, vals);
    }
	
	/**
	 * Throws NullPointerException if the wrapped grant is null.
	 */
	@Override
	public String toString() {
	    return o.toString();
	}
}
