/*
 * Checks how LinksResponseFilter fills a DataCenterVersion's canonical link when neither the
 * request path nor the entity carries a version. The test registers a DefaultLinkSetter in its own
 * map, runs the filter on a request, and then asks that setter for the links.
 */
package oracle.tas.rest.common.filters;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.server.impl.application.WebApplicationImpl;
import com.sun.jersey.spi.container.ContainerRequest;

import oracle.tas.rest.common.filters.LinksResponseFilter.DefaultLinkSetter;
import oracle.tas.rest.common.filters.LinksResponseFilter.LinkSetter;
import oracle.tas.rest.common.model.DataCenterVersion;
import oracle.tas.rest.common.service.MBeanHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/** The links filter builds each entity's links from its path template and the request. */
public class LinksResponseFilterTest {
    /**
     * The filter reads this map through the overridden getLinkSetters, so a setter put here before
     * filtering is the one it uses.
     */
    private final Map<Class, LinkSetter> setters = new HashMap<Class, LinkSetter>();
    private final LinksResponseFilter filter = new LinksResponseFilter() {
        @Override
        public Map<Class, LinkSetter> getLinkSetters() {
            return setters;
        }
    };

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    @Test
    public void versionWithNoIdAndNoVersionInThePathIsV1() {
        // identityDomainName in the template comes from the request path; versionId is in neither
        // the path nor the new entity.
        setters.put(DataCenterVersion.class, new DefaultLinkSetter(filter, "{identityDomainName}/tas/api/{versionId}"));
        filter.filter(new ContainerRequest(new WebApplicationImpl(), "GET", URI.create("http://127.0.0.1/"),
                URI.create("http://127.0.0.1/dom1/tas/api"), new InBoundHeaders(), new ByteArrayInputStream(new byte[0])));
        DataCenterVersion version = new DataCenterVersion();
        setters.get(DataCenterVersion.class).setLinks(version, 0);
        // Trace: {identityDomainName} becomes dom1 and the missing {versionId} becomes v1, giving
        // /dom1/tas/api/v1.
        assertEquals("/dom1/tas/api/v1", version.getCanonicalLink());
    }
}
