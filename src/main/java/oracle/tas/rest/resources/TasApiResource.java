/*
 * Answers the version list, a single version and the identity-domain listing. "v1" is the only
 * known version: getVersion throws NotFoundException for any other id, and both getVersions and
 * getIdentityDomains go through it. getIdentityDomains looks up each allowed domain name
 * separately and merges the results into the first one.
 */
package oracle.tas.rest.resources;

import java.util.Collection;
import java.util.Collections;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.NotFoundException;
import oracle.tas.rest.common.filters.RestUserFilter;
import oracle.tas.rest.common.model.DataCenterVersion;
import oracle.tas.rest.common.model.DataCenterVersions;
import oracle.tas.rest.common.utils.RestParamValidator;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.IdentityDomainFilter;
import oracle.tas.rest.model.IdentityDomains;

/**
 * The API version documents and the identity-domain listing, shared by the three deployments.
 * The links filter sets the canonical links of the version documents.
 */
@Path("/{identityDomainName}/tas/api")
@Produces(MediaType.APPLICATION_JSON)
public class TasApiResource {
    /**
     * The only version id accepted; the comparison is case sensitive, so "V1" gives not found.
     */
    private static final String V1 = "v1";

    /**
     * Builds the list by calling getVersion directly, so it holds the same document that GET v1
     * returns.
     */
    @GET
    public DataCenterVersions getVersions() {
        DataCenterVersions versions = new DataCenterVersions();
        versions.setV1(getVersion(V1));
        return versions;
    }

    @GET
    @Path("{versionId}")
    public DataCenterVersion getVersion(@PathParam("versionId") String versionId) {
        // Calling equals on the constant keeps a null versionId from throwing
        // NullPointerException; it ends in NotFoundException like any other unknown id.
        if (!V1.equals(versionId)) {
            throw new NotFoundException("No API version " + versionId);
        }
        DataCenterVersion version = new DataCenterVersion();
        version.setId(versionId);
        return version;
    }

    /**
     * The domains that RestUserFilter allowed the user (user discovery), else the current identity
     * domain.
     */
    @GET
    @Path("{versionId}/identityDomains")
    public IdentityDomains getIdentityDomains(@PathParam("versionId") String versionId) {
        // Called only for its check: an unknown version throws NotFoundException before any
        // lookup, and the returned object is dropped.
        getVersion(versionId);
        Collection<String> names = RestUserFilter.getIdentityDomainNameForceFilter();
        // A null list and an empty one both fall back to the single current domain, so the loop
        // always runs at least once.
        if (names == null || names.isEmpty()) {
            names = Collections.singletonList(RestUserContext.getInstance().getCurrentIdentityDomainName());
        }
        Projection p = RestParamValidator.newValidator().getParsedProjection();
        // Stays null until the first lookup; the first result becomes the returned object and
        // later results are appended to its items.
        IdentityDomains result = null;
        for (String name : names) {
            IdentityDomainFilter filter = new IdentityDomainFilter();
            filter.setName(name);
            IdentityDomains found = DAOFactory.getFactory().getIdentityDomainDAO().findIdentityDomains(filter, p);
            if (result == null) {
                result = found;
            } else {
                // Needs the first result's items to be non-null and modifiable. With names [a, b],
                // a's IdentityDomains is returned with b's items added, while its paging fields
                // still describe a's lookup alone.
                result.getItems().addAll(found.getItems());
            }
        }
        return result;
    }
}
