/*
 * Wraps a collection of CustomAttributeValueSet items, together with a canonical link, as a JAXB
 * root element.
 */
package oracle.tas.rest.common.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomAttributeValueSets {

    /**
     * JAXB needs this no-arg constructor; items stays null until setItems is called.
     */
    public CustomAttributeValueSets() {
        
    }
    
    /**
     * Keeps the caller's collection reference as it is.
     */
    public CustomAttributeValueSets(Collection<CustomAttributeValueSet> v) {
        items = v;
    }

    private Collection<CustomAttributeValueSet> items;

    public void setItems(Collection<CustomAttributeValueSet> v) {
        this.items = v;
    }

    public Collection<CustomAttributeValueSet> getItems() {
        return items;
    }

    private String canonicalLink;

    public void setCanonicalLink(String v) {
        this.canonicalLink = v;
    }

    public String getCanonicalLink() {
        return canonicalLink;
    }
}
