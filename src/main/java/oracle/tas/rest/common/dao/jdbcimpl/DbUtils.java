/*
 * Static helpers for JDBC cleanup and for turning database error objects into REST exception
 * types. The close methods skip null or already closed resources and log an SQLException instead
 * of throwing it, so cleanup in a finally block cannot mask the original error. The handle methods
 * inspect a TAS error structure, a TasException, a UPS error or a bulk-request message. When an
 * error is present they throw the matching unchecked exception; with no error they return
 * normally.
 */
package oracle.tas.rest.common.dao.jdbcimpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.TasException;
import oracle.tas.TasExceptionHandler;
import oracle.tas.dao.jpub.TasET;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.ConflictException;
import oracle.tas.rest.common.exceptions.CouponException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.MaintenanceException;
import oracle.tas.rest.common.exceptions.MaxTrialsExceededException;
import oracle.tas.rest.common.exceptions.MaxValidationsExceededException;
import oracle.tas.rest.common.exceptions.NotFoundException;
import oracle.tas.rest.common.exceptions.NotImplementedException;
import oracle.tas.rest.common.exceptions.OrderApprovalException;
import oracle.tas.rest.common.exceptions.TrialWaitingPeriodNotElapsedException;
import oracle.tas.rest.exceptions.UpsDBErrorCodes;
import oracle.tas.rest.model.UpsEx;

public class DbUtils {
    private static Logger s_logger = java.util.logging.Logger.getLogger(DbUtils.class.getName());
    
    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
        }
        catch (SQLException e) {
            s_logger.log(Level.WARNING, "closing ResultSet", e);
        }
    }

    public static void closeStatement(Statement cs) {
        try {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        catch (SQLException e) {
            s_logger.log(Level.WARNING, "closing CallableStatement", e);
        }
    }
    
    public static void closeConnection(Connection conn) {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        }
        catch (SQLException e) {
            s_logger.log(Level.WARNING, "closing Connection", e);
        }
    }

    public static void close(Statement cs, Connection conn) {
        closeStatement(cs);
        closeConnection(conn);
    }

    /**
     * Closes in dependency order, result set first and connection last; each helper logs its own
     * SQLException, so a failure on one close still lets the later ones run.
     */
    public static void close(ResultSet rs, Statement cs, Connection conn) {
        closeResultSet(rs);
        closeStatement(cs);
        closeConnection(conn);
    }

    /**
     * Lets TasExceptionHandler inspect the structure; if it returns normally there is no error and
     * nothing is thrown. A TasException is classified by substrings of its toString, top to
     * bottom, and the first match wins: a message containing both MAINTSLOT_ and COUPON becomes a
     * MaintenanceException. Exceptions thrown inside this catch block are not caught by the catch
     * (Exception) below, which only wraps other failures from the handler itself.
     */
    public static void handleTasException(TasET tasET) {
        try {
            TasExceptionHandler.getInstance().handleExceptions(tasET);
        }
        catch (TasException te) {
            String tes = te.toString();
            if (tes.contains("MAINTSLOT_") || tes.contains("MAINTRSVN_")) {
                throw new MaintenanceException(tes, te);
            } else if (tes.contains("_CONFLICT")) {
                throw new ConflictException(te);
            } else if (tes.contains("INVALIDNAME_ARG_") || tes.contains("FILTER_MANDATORY")) {
                throw new InvalidArgumentException(te);
            } else if (tes.contains("TAS_ENAME_VALIDATIONS_OVER")) {
              	throw new MaxValidationsExceededException(te);
            } else if (tes.contains("COUPON")) {
                throw new CouponException(tes, te);
            }else if (tes.contains("USER_NOT_AUTHORIZED") || tes.contains("exceeds maximum extensions")) {
                throw new AccessDeniedException(te);
            }else if( tes.contains("_NORIGHT_")) {
              throw new AccessDeniedException(te);
            }else if( ((tes.contains("INVALID_") && (!tes.contains("TAS_ENAME_EXT_INVALID_INPUT") && !tes.contains("INVALID_DISASSOCIATION") && !tes.contains("INVALID_DISPALYNAME_ALREADY_RESERVED")))) 
                        ||(tes.contains("NULL_")) || (tes.contains("_NULL")) || (tes.contains("The organization_id field is null")) || (tes.contains("TRA_ENAME_INVALID")) || tes.contains("TAS_ENAME_SVC_NOT_FOUND")
                        || tes.contains("TAS_ENAME_GET_ENTITY_FAIL") || tes.contains("SYSTEM_NOT_PART_OF_CUSTOMER") || tes.contains("TAS_GET_ENTITY_FAILED")
                        || tes.contains("NOT_SUPPORTED")|| tes.contains("TRA_ENAME_SQL_EXCEPTION") || tes.contains("_MISMATCH_") || tes.contains("_FAILED") || tes.contains("_SERVICES_NOT_PERMITTED")
                        || tes.contains("_SERVICES_INCORRECT")|| tes.contains("POD_NAME_FLAG_NOT_EXIST") || tes.contains("TAS_ENAME_DC_NOT_FOUND")|| tes.contains("TAS_ENAME_DC_DCR_NEXISTS") 
                        || tes.contains("TAS_ENAME_DCR_SVC_AVAILABLE") || tes.contains("TAS_ENAME_DC_SVC_AVAILABLE") || tes.contains("TAS_ENAME_DCR_NOT_FOUND")){
                throw new InvalidArgumentException(te);
            } else if (tes.contains("NOT_FOUND")||tes.contains("TRA_ENAME_NODATA_EXCEPTION")||tes.contains("No information found for number of extensions")) {
                throw new NotFoundException(te);
            } else if (tes.contains("TAS_ENAME_TRIAL_LIMIT_OVER")) {
                throw new MaxTrialsExceededException(te);
            } else if (tes.contains("SERVICE_DISPLAY_NAME_NOT_UNIQUE")||tes.contains("DUPLICATE_ASSOCIATION") || tes.contains("INVALID_DISASSOCIATION")|| tes.contains("TAS_ENAME_EXT_INVALID_INPUT") || tes.contains("TAS_ENAME_DUP_CUSTZONE_NAME") || tes.contains("INVALID_DISPALYNAME_ALREADY_RESERVED")  
                || tes.contains("TRA_ENAME_PROPDEF_DEPENDENCY") || tes.contains("_ALREADY_IN_USE") || tes.contains("_EXISTS") || tes.contains("there is one already in progress") || tes.contains("_CONFLICT_")) {
                throw new ConflictException(te);
            }else if (tes.contains("TAS_ENAME_TRIAL_WAIT_PERIOD")) {
                throw new TrialWaitingPeriodNotElapsedException(te);
            } else if (tes.contains("TAS_DB_CLOUD_SERVICE_NOT_CONFIGURED")) {
                throw new NotImplementedException(tes, te);
            }else if ((tes.contains("ORDER_CANNOT_BE_MODIFIED"))) {
                throw new OrderApprovalException(te);
            } else {
                throw new DataAccessException(te);
            }
        }
        catch (Exception e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Null is ignored; any other exception is always rethrown. It becomes a ConflictException when
     * the text says an object is not in an allowed state or the display name is taken, a
     * NotFoundException when it says doesnt exist, and a DataAccessException otherwise.
     */
    public static void handleTasException(TasException e) {
      if (e != null) {
        String tes = e.toString();
        if ((tes.contains("its not in one of " ) && tes.contains("state")) || tes.contains("SERVICE_DISPLAY_NAME_NOT_UNIQUE")) {
            throw new ConflictException(e);
        } else if (tes.contains("doesnt exist")) {
            throw new NotFoundException(e);
        } else {
            throw new DataAccessException(e);
        }
      }
    }
    
    /**
     * Null returns at once; otherwise the error code is mapped through UpsDBErrorCodes, and every
     * case throws, carrying only the UPS error message and not the original object.
     */
    public static void handleUpsException(UpsEx upsEx)
    {
      if (upsEx == null) return;
      switch(UpsDBErrorCodes.Code.toCode(upsEx.getErrorCode()))
      {
        case UPS_RESOURCE_NOT_FOUND:
        case UPS_DEL_PREF_FAIL:
        case UPS_UPDATE_PREF_FAIL:
        case UPS_IDENTITY_DOMAIN_NOT_FOUND:
        case UPS_DEL_NO_PREFSET:
        case UPS_USER_EMAIL_MISSING:
        case UPS_NO_MATCHING_ENTITY_GUID:
        {
          throw new NotFoundException(upsEx.getErrorMessage());
        }
          
        case UPS_PREF_SET_CONFLICT:
        case UPS_ADD_PREF_FAIL:
        case UPS_MAX_PREF_COUNT_REACHED:
        case UPS_MAX_PREF_COUNT_EXCEEDS:
        {
          throw new ConflictException(upsEx.getErrorMessage());
        }
        case UPS_DEL_SHARED_PREFSET:
        {
          throw new AccessDeniedException(upsEx.getErrorMessage());
        }
        // Internal and null-id errors, like unrecognised codes in the default case, surface as a
        // plain RuntimeException rather than a REST-specific type.
        case UPS_INTERNAL_ERROR:
        case UPS_NULL_ID:
        case UPS_NULL_NAME:
        case UPS_INVALID_INPUT:
        {
          throw new RuntimeException(upsEx.getErrorMessage());
        }
        case UPS_DATA_INTEGRITY:
        case UPS_INVALID_TIMEZONE:
        case UPS_INVALID_LANGUAGE:
        case UPS_INVALID_BOOLEAN:
        case UPS_INVALID_NUMBER:
        case UPS_INVALID_LOCALE:
        {
          throw new InvalidArgumentException(upsEx.getErrorMessage());
        }
        default:
        {
          throw new RuntimeException(upsEx.getErrorMessage());
        }
      }
    }
    
    /**
     * A non-null message, even an empty one, is rethrown as a RuntimeException; null returns
     * normally.
     */
    public static void handleBulkRequestException(String exception)    {
      if (exception != null) {
        throw new RuntimeException(exception);
      }        
    }
    
}
