/*
 * Root element listing a data center's API versions. Only v1 exists, and it is serialized as a v1
 * child element beside the canonical link.
 */
package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DataCenterVersions {

    private DataCenterVersion v1;

    private String canonicalLink;

    public void setCanonicalLink(String v) {
		this.canonicalLink = v;
	}
    public String getCanonicalLink() {
		return canonicalLink;
	}

    public void setV1(DataCenterVersion v) {
		this.v1 = v;
	}

    public DataCenterVersion getV1() {
		return v1;
	}
}
