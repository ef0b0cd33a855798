/*
 * Shared base for JDBC data access: it resolves the data source, either an injected override or
 * the one from TasDbManager, and builds from it a single static TransactionTemplate that opens a
 * new transaction on each run. Once that template exists, a connection can be bound to the calling
 * thread and later released, so several calls on one thread reuse it. Two static pagination
 * helpers work as a pair: applyPagination slices one row past the limit, and
 * setPaginationInfoInPojoCollection uses that extra row to set hasMore. BaseProcedure wraps
 * SimpleJdbcCall and adds a caller-context struct to each call's input parameters.
 */
package oracle.tas.rest.common.dao.jdbcimpl;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.tas.common.db.MalformedDbConfiguration;
import oracle.tas.common.db.TasDbManager;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.types.TasRestContextType;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.support.AbstractSqlTypeValue;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

public abstract class BaseDAOImpl {
    
    /**
     * Name of the database struct type declared for the i_context parameter; it is read when each
     * BaseProcedure is built, so overriding it only affects procedures created afterwards.
     */
    private static String s_contextType = "TAS_REST_CONTEXT_T";
    private static DataSource s_overrideDataSource = null;
    /**
     * Built once on first request; later overrideDataSource calls do not change the data source
     * this template already wraps.
     */
    private static volatile TransactionTemplate txTemplate = null;
    private static Logger s_logger = Logger.getLogger(BaseDAOImpl.class.getName());
    
    //Thread local for current connection in env with multiple DB calls in single transaction context.
    private static ThreadLocal<Connection> tlCurrentConnection = new ThreadLocal<Connection>();

    protected static void overrideContextType(String contextType) {
        s_contextType = contextType;
    }

    public static void overrideDataSource(DataSource ds) {
        s_overrideDataSource = ds;
    }

    /**
     * Prefers the override; otherwise asks TasDbManager and turns its configuration error into an
     * unchecked DataAccessException.
     */
    public static DataSource getDataSource() {
        try {
            if (s_overrideDataSource != null) {
                return s_overrideDataSource;
            }
            return TasDbManager.getInstance().getDataSource();
        }
        catch (MalformedDbConfiguration mdbc) {
            throw new DataAccessException(mdbc);
        }
    }
    
    /**
     * Every run through this template starts a new transaction (REQUIRES_NEW), suspending any
     * transaction that is already active.
     */
    protected static synchronized TransactionTemplate getTransactionTemplate() {
      if (txTemplate == null) {
          txTemplate = new TransactionTemplate(
              new DataSourceTransactionManager(getDataSource()), 
              new DefaultTransactionDefinition (TransactionDefinition.PROPAGATION_REQUIRES_NEW));
      }
      return txTemplate;
    }
    
    /**
     * Binds a connection to the calling thread only once the transaction template exists; before
     * that it returns whatever the thread already holds, normally null. Repeated calls on the same
     * thread return the same connection until it is released.
     */
    public synchronized Connection getCurrentTransactionConnection() {
      if(txTemplate != null && tlCurrentConnection.get() == null) {
        tlCurrentConnection.set(DataSourceUtils.getConnection(getDataSource()));
      }
      return tlCurrentConnection.get();
    }    

    /**
     * Returns the thread's connection to the data source and clears the slot, so the next get
     * binds a fresh one; does nothing while no template has been built.
     */
    public synchronized void releaseCurrentTransactionConnection() {
      if(txTemplate != null) {
        DataSourceUtils.releaseConnection(tlCurrentConnection.get(), getDataSource());
        tlCurrentConnection.set(null);
      }
    }    
    

    /**
     * Expects col to hold up to limit + 1 rows, the extra one being a look-ahead row as produced
     * by applyPagination. With limit 10 and 11 rows, hasMore is true and the last row is dropped;
     * with 7 rows, hasMore is false and all rows are kept. All four setters are looked up before
     * the limit is checked, so the pojo class needs public setItems(Collection),
     * setHasMore(Boolean), setLimit(Long) and setOffset(Long) even without a limit. Any lookup or
     * call failure becomes a DataAccessException.
     */
    public static <P> P setPaginationInfoInPojoCollection(P pojoCollection, Collection col, Projection p) {
        Boolean hasMore = null;
        Long limit = p.getLimit();
        Long offset = p.getOffset();
        if (limit != null) {
            hasMore = limit != null && (limit + 1) == col.size();
            if (hasMore) {
                // Copying into a LinkedList removes the look-ahead row without touching the
                // caller's collection.
                LinkedList newCol = new LinkedList();
                newCol.addAll(col);
                newCol.removeLast();
                col = newCol;
            }
        }
        try {
            Method setItems = pojoCollection.getClass().getMethod("setItems", Collection.class);
            Method setHasMore = pojoCollection.getClass().getMethod("setHasMore", Boolean.class);
            Method setLimit = pojoCollection.getClass().getMethod("setLimit", Long.class);
            Method setOffset = pojoCollection.getClass().getMethod("setOffset", Long.class);
            setItems.invoke(pojoCollection, col);
            if (limit != null) {
                setHasMore.invoke(pojoCollection, hasMore);
                setLimit.invoke(pojoCollection, limit);
                setOffset.invoke(pojoCollection, offset);
            }
            return pojoCollection;
        }
        catch (Exception e) {
            throw new DataAccessException(e);
        }
    }
    
    /**
     * Fills in the missing half of a paging request: an offset alone gets the configured default
     * limit, and a limit alone gets offset 0; p is changed in place.
     */
    public static void adjustOffsetLimit(Projection p) {       
        if ((p.getOffset() != null) && (p.getLimit() == null)) {
            p.setLimit(DataUtils.getConfig().getNotificationsDefaultLimit());
        }
        
        if ((p.getLimit() != null) && (p.getOffset() == null)) {
            p.setOffset(0L);
        }
    }   
    
    /**
     * Returns up to limit + 1 items starting at the offset, the extra item signalling that more
     * exist. With 35 items, offset 20 and limit 10, endOffset is 31 and items 20 to 30 come back;
     * with offset 40 the result is empty. Without a limit the full list is returned unchanged, and
     * a returned sublist is a view backed by fullList.
     */
    public static <P> List<P> applyPagination(List<P> fullList, Projection p) {
        if (p.getLimit() == null) {
            return fullList;
        }
        
        List<P> resultList = new ArrayList<P>();
        Long limitProvided = p.getLimit();
        Long offsetProvided = p.getOffset();
        int limit = limitProvided.intValue();
        int startOffset = (offsetProvided == null) ? 0 : offsetProvided.intValue();
        int endOffset = startOffset + limit + 1;
        
        if (endOffset > fullList.size()) {
            endOffset = fullList.size();
        }
        //If offset is less than the max size of list, only then get the sublist, else return empty result list.
        if (startOffset < fullList.size()) {
              resultList = fullList.subList(startOffset, endOffset);
        }
            
        return resultList;
    }
    
 

    /**
     * Base for stored-procedure calls: holds a SimpleJdbcCall on the current data source and, by
     * default, declares and fills an i_context struct parameter that describes the caller.
     */
    public static class BaseProcedure {
        protected SimpleJdbcCall proc;
        protected boolean injectContext = true;
        /**
         * Keeps the text after the last '$' of the runtime class name, so a nested subclass
         * Outer$GetItems yields GetItems; a top-level class keeps its full qualified name.
         */
        protected String action = getClass().getName().replaceAll(".*\\$", "");

        public BaseProcedure() {
            this(true);
        }

        public BaseProcedure(boolean injectContext) {
            this.injectContext = injectContext;
            // Column metadata lookup is turned off, so every parameter a subclass uses must be
            // declared explicitly, as i_context is here.
            proc = new SimpleJdbcCall(getDataSource()).withoutProcedureColumnMetaDataAccess();
            if (injectContext) {
                proc.declareParameters(new SqlParameter[] {new SqlParameter("i_context", Types.STRUCT, s_contextType)});
            }
        }

        /**
         * Takes alternating name/value pairs, e.g. ("i_id", 5, "i_name", "x"). The count must be
         * even, or reading keyVals[i+1] throws ArrayIndexOutOfBoundsException. Pairs are added
         * after i_context, so a later pair with the same name replaces the earlier entry.
         */
        protected Map<String, Object> buildInParams(Object... keyVals) {
            Map<String, Object> inParams = new HashMap<String, Object>();
            String currentUser = null;
            String weblogicServerName = null;
            try {
              weblogicServerName = System.getProperty("weblogic.Name");
              if (weblogicServerName == null) {
                s_logger.log(Level.WARNING, "No weblogic server name available from system property. Using default value.");
                weblogicServerName = "UNKNOWN";
              }
            } catch (Exception e) {
              s_logger.log(Level.WARNING, "Error retrieving weblogic server name. Using default value.", e );
              weblogicServerName = "UNKNOWN";
            }
            // The user name stays null when no user is bound to the request.
            if ( RestUserContext.getInstance().getCurrentUserNoThrow() != null){
              currentUser = RestUserContext.getInstance().getCurrentUserNoThrow().getName();
            }
            if (injectContext) {
                AbstractSqlTypeValue contextTypeValue = buildContextType(weblogicServerName, currentUser);
                inParams.put("i_context", contextTypeValue);
            }
            for (int i = 0; i < keyVals.length; i += 2) {
                inParams.put((String) keyVals[i], keyVals[i+1]);
            }
            return inParams;
        }

        /**
         * The module is prefixed with TR:, and the remaining struct fields are read from the
         * per-request RestUserContext.
         */
        protected AbstractSqlTypeValue buildContextType(String module, String userName) {
          return new TasRestContextType("TR:" + module, action, userName, RestUserContext.getInstance().getAppId(), RestUserContext.getInstance().getUserAgent(),
          RestUserContext.getInstance().getCurrentIdentityDomainNameNoThrow(),RestUserContext.getInstance().getCurrentIdentityDomainIdNoThrow(), 
          RestUserContext.getInstance().getCustomerZone(), RestUserContext.getInstance().getCurrentResourceIdentityDomainNoThrow(), RestUserContext.getInstance().isIdentityDomainAdmin(), RestUserContext.getInstance().getUserRolesString(), RestUserContext.getInstance().getServiceAdminSubscriptions(),RestUserContext.getInstance().getAdminCreditEntitlementServiceInstances(), RestUserContext.getInstance().getUserCreditEntitlementServiceInstances(),RestUserContext.getInstance().getAdminCreditServiceInstances(), RestUserContext.getInstance().getUserCreditServiceInstances(), RestUserContext.getInstance().getCustomerZoneDomainIds(),RestUserContext.getInstance().getAdminEntitlements(), RestUserContext.getInstance().getServiceAdminEntitlements(), RestUserContext.getInstance().getAcceptLanguagesLocaleNoThrow(), RestUserContext.getInstance().getInitModeNoThrow());
        }
    }
}
