/*
 * Gives LinksResponseFilter the link templates of the central deployment. The constructor fills a
 * map from response class to DefaultLinkSetter, and getLinkSetters returns that same map.
 */
package oracle.tas.rest.filters;

import java.util.HashMap;
import java.util.Map;

import oracle.tas.rest.common.filters.LinksResponseFilter;
import oracle.tas.rest.common.model.DataCenterVersion;
import oracle.tas.rest.common.model.DataCenterVersions;

/**
 * Links filter of the central deployment.
 */
public class CentralLinksResponseFilter extends LinksResponseFilter {
    private final Map<Class, LinkSetter> linkSetters = new HashMap<Class, LinkSetter>();

    public CentralLinksResponseFilter() {
        // The version collection links to the identity domain's API root, and a single version
        // adds its versionId segment.
        linkSetters.put(DataCenterVersions.class, new DefaultLinkSetter(this, "{identityDomainName}/tas/api"));
        linkSetters.put(DataCenterVersion.class, new DefaultLinkSetter(this, "{identityDomainName}/tas/api/{versionId}"));
    }

    @Override
    public Map<Class, LinkSetter> getLinkSetters() {
        return linkSetters;
    }
}
