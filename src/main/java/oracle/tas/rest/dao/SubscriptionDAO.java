/*
 * Finds subscriptions by SubscriptionFilter, paged by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.Subscriptions;

public interface SubscriptionDAO {
    Subscriptions findSubscriptions(SubscriptionFilter filter, Projection p);
}
