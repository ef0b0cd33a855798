/*
 * Carries one set of custom attribute values as a JAXB root element. The id, the value collection
 * and the canonical link are written to XML. serviceId and language are kept only in memory,
 * because their getters are marked XmlTransient.
 */
package oracle.tas.rest.common.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import oracle.tas.rest.model.CustomAttributeValue;

@XmlRootElement
public class CustomAttributeValueSet {
    private String id;
    private Collection<CustomAttributeValue> customAttributeValues;
    private String canonicalLink;

    private String serviceId;
    private String language;

    public void setId(String v) {
		this.id = v;
	}
	public String getId() {
		return id;
	}
    public void setCustomAttributeValues(Collection<CustomAttributeValue> v) {
		this.customAttributeValues = v;
	}
	public Collection<CustomAttributeValue> getCustomAttributeValues() {
		return customAttributeValues;
	}
	public void setCanonicalLink(String v) {
		this.canonicalLink = v;
	}
	public String getCanonicalLink() {
		return canonicalLink;
	}
    public void setServiceId(String v) {
		this.serviceId = v;
	}
	/**
	 * Excluded from XML, so a serviceId set here never reaches the marshalled output and is not
	 * filled when unmarshalling.
	 */
	@XmlTransient
    public String getServiceId() {
		return serviceId;
	}
	public void setLanguage(String v) {
		this.language = v;
	}
	@XmlTransient
	public String getLanguage() {
		return language;
	}
}
