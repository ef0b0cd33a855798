// Stand-in for WebLogic's OWSM SecurityPoliciesFeature (WS security policies attached to a client port).
// It only carries the policy names; no policy is enforced.
package weblogic.wsee.jws.jaxws.owsm;

import javax.xml.ws.WebServiceFeature;

public class SecurityPoliciesFeature extends WebServiceFeature {
    public static final String ID = "weblogic.wsee.jws.jaxws.owsm.SecurityPoliciesFeature";

    private final String[] m_policies;

    public SecurityPoliciesFeature(String[] policies) {
        m_policies = policies;
        this.enabled = true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
