/*
 * Search criteria for CommunicationTypeDAO.findCommunicationTypes: a single
 * CommunicationTypeScope, null until setScope is called.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.model.CommunicationTypeClass.CommunicationTypeScope;

public class CommunicationTypeFilter {
    private CommunicationTypeScope scope;

    public CommunicationTypeFilter() {
    }

    public void setScope(CommunicationTypeScope v) {
        this.scope = v;
    }

    public CommunicationTypeScope getScope() {
        return scope;
    }
}
