/**
 * Puts every element of this package's JAXB types, child elements included, in one namespace.
 */
@XmlSchema(namespace = "http://www.oracle.com/tas-rest/v1/model", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
