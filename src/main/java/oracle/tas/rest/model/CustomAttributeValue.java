package oracle.tas.rest.model;

/**
 * A value of a custom attribute, held by CustomAttributeValueSet. No caller reads its members yet.
 */
public class CustomAttributeValue {
    public CustomAttributeValue() {
    }
}
