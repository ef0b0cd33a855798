/*
 * Plain id-and-name holder that JAXB can bind as an XML root element; JAXB builds it through the
 * no-argument constructor.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Account {

    private String id;
    private String name;

    public Account() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }
}
