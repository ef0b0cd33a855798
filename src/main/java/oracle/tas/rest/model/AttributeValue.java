/*
 * Name-value pair of strings that JAXB can bind. The two-argument constructor sets both at once,
 * and JAXB uses the empty one.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AttributeValue {

    private String name;
    private String value;

    public AttributeValue() {
    }

    public AttributeValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setValue(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }
}
