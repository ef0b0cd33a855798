/*
 * Checks, row by row, how BlackListHelper.processResult turns a blacklist result code into an
 * exception: null in the second column means no exception. A null or empty code gives
 * DataAccessException, and any unknown code gives GenericBlacklistedException.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import oracle.tas.rest.common.exceptions.CompetitorCompanyNotAllowedException;
import oracle.tas.rest.common.exceptions.CompetitorEmailNotAllowedException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.GenericBlacklistedException;
import oracle.tas.rest.common.exceptions.PersonalEmailNotAllowedException;

import org.junit.Test;

public class BlackListHelperTest {

    @Test
    public void resultCodesMapToExceptions() {
        Object[][] table = {
            { BlackListHelper.TAS_BL_ID_ALLOWED, null },
            { BlackListHelper.TAS_BL_ON_EXEMPTION_LIST_2, null },
            { null, DataAccessException.class },
            { "", DataAccessException.class },
            { BlackListHelper.TAS_BL_ERROR_ID_2, CompetitorEmailNotAllowedException.class },
            { BlackListHelper.TAS_BL_ERROR_ID_6, PersonalEmailNotAllowedException.class },
            { BlackListHelper.TAS_BL_ERROR_ID_7, CompetitorCompanyNotAllowedException.class },
            { BlackListHelper.TAS_BL_ERROR_ID_10, GenericBlacklistedException.class },
            { "TAS_BL_SOMETHING_NEW", GenericBlacklistedException.class },
        };
        for (Object[] row : table) {
            Class<?> thrown = null;
            try {
                BlackListHelper.processResult((String) row[0]);
            } catch (RuntimeException e) {
                thrown = e.getClass();
            }
            // The message names the failing input; String.valueOf turns a null code into "null".
            assertEquals(String.valueOf(row[0]), row[1], thrown);
        }
    }
}
