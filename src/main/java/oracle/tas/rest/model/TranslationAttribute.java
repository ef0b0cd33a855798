/*
 * Plain bean for one translated value of an entity, keyed by entity type, entity id, language and
 * attribute name. Unlike the REST bodies beside it, it carries no @XmlRootElement.
 */
package oracle.tas.rest.model;

/**
 * One translated attribute value of an entity (TRA_TRANSLATION_ATTR_T).
 */
public class TranslationAttribute {
    private String entityType;
    private String entityId;
    /**
     * Kept as a plain string, with no validation or case normalisation.
     */
    private String language;
    private String attributeName;
    /**
     * Set and read without checks; null is accepted.
     */
    private String attributeValue;

    public TranslationAttribute() {
    }

    public void setEntityType(String v) {
        this.entityType = v;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityId(String v) {
        this.entityId = v;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setLanguage(String v) {
        this.language = v;
    }

    public String getLanguage() {
        return language;
    }

    public void setAttributeName(String v) {
        this.attributeName = v;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeValue(String v) {
        this.attributeValue = v;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
