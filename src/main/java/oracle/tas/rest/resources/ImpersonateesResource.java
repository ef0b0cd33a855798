/*
 * Serves GET on the impersonatees path. It copies three query parameters into an
 * ImpersonateeFilter and passes that filter, with the projection parsed from the request, to the
 * impersonation grant DAO. The DAO's Impersonatees is returned as JSON.
 */
package oracle.tas.rest.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import oracle.tas.rest.common.utils.RestParamValidator;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.ImpersonateeFilter;
import oracle.tas.rest.model.Impersonatees;

/**
 * Central's answer to the impersonation check of a data-center deployment (TasRestCentralUtil):
 * the grants in force for the impersonator and the impersonated user in its identity domain.
 */
@Path("/{identityDomainName}/tas/api/v1/impersonatees")
@Produces(MediaType.APPLICATION_JSON)
public class ImpersonateesResource {

    /**
     * Absent query parameters arrive as null and go onto the filter unchanged; nothing here
     * validates them.
     */
    @GET
    public Impersonatees getImpersonatees(@QueryParam("impersonatorOracleUserName") String impersonator,
                                          @QueryParam("impersonateeUserUserName") String userName,
                                          @QueryParam("impersonateeUserIdentityDomainName") String identityDomainName) {
        ImpersonateeFilter filter = new ImpersonateeFilter();
        filter.setImpersonatorOracleUserName(impersonator);
        filter.setImpersonateeUserUserName(userName);
        filter.setImpersonateeUserIdentityDomainName(identityDomainName);
        // The projection comes from a new RestParamValidator on each call, not from a parameter of
        // this method.
        return DAOFactory.getFactory().getImpersonationGrantDAO().findImpersonatees(filter,
            RestParamValidator.newValidator().getParsedProjection());
    }
}
