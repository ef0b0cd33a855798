/*
 * Row mapper base that, before handing each row to callerMapRow, sets the result set's fetch size
 * from configuration until that succeeds once.
 */
package oracle.tas.rest.common.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.utils.DataUtils;

import org.springframework.jdbc.core.RowMapper;

public abstract class BaseRowMapperImpl implements RowMapper {
    private static Logger s_logger = Logger.getLogger(BaseRowMapperImpl.class.getName());
    private int rowPreFetchSize = 50;
    /**
     * Kept per mapper instance and set only after the fetch size is applied, so a failure is
     * retried on the next row, and a mapper reused across queries configures only the first result
     * set.
     */
    private boolean initialized = false;
    
    public final Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
        configureResultSet(resultSet);
        return callerMapRow(resultSet, rowNum);
    }   
    
    /**
     * Subclasses map a single row here.
     */    
    protected abstract Object callerMapRow(ResultSet resultSet, int rowNum) throws SQLException;
    
    private void configureResultSet(ResultSet resultSet) {
        if (!initialized) {
            try {
                rowPreFetchSize = DataUtils.getConfig().getRowPreFetchSize();
                resultSet.setFetchSize(rowPreFetchSize);
                s_logger.logp(Level.FINE, this.getClass().getName(), "configureResultSet",
                    "resultSet row pre-fetchSize is set to: " + resultSet.getFetchSize());
                initialized = true;
            }
            catch (Exception e) {
                // The failure is logged, not thrown, so rows still map; the logged size is the
                // default 50 if reading the configuration failed.
                s_logger.log(Level.WARNING, "Unable to set resultSet row pre-fetchSize to: " + rowPreFetchSize, e);
            }
        }
    }    
}
