/*
 * Role entry of a centrally accessed user; it holds only the role name, for JAXB binding.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CentrallyAccessedRole {

    private String name;

    public CentrallyAccessedRole() {
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }
}
