/*
 * Attachment record bound by JAXB: its identity, category and type, publication frequency, audit
 * fields, validity and retention dates, a hidden flag, related entities and translations. Each
 * translation is itself an Attachment with a language. An attachment with two translations
 * therefore holds a collection of two nested Attachments, each with its own name and description.
 * The nested AttachmentCategory and AttachmentType each carry only an id and a name.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.tas.rest.common.utils.Localizable;

/**
 * An attachment. Its name and description are @Localizable: TasRestTranslationAttributeListType stores
 * them, and those of each translation (an Attachment with its language), as translation attributes.
 */
@XmlRootElement
public class Attachment {

    private String id;
    private String name;
    private String description;
    /**
     * Category and type are id-and-name pairs rather than bare ids, so a response can carry a
     * display name next to each id.
     */
    private AttachmentCategory attachmentCategory;
    private AttachmentType attachmentType;
    /**
     * A null frequency means none was set; otherwise it is one of the six enum values from ONCE to
     * YEARLY.
     */
    private PublicationFrequency publicationFrequency;
    private String createdBy;
    private Date createdOn;
    private String modifiedBy;
    private Date modifiedOn;
    /**
     * startDate, endDate and retentionEndDate are stored as given. Nothing here keeps the end
     * after the start or the retention end after the end.
     */
    private Date startDate;
    private Date endDate;
    private Date retentionEndDate;
    /**
     * hidden is a boxed Boolean, so null, true and false are three separate states; unboxing a
     * null value throws NullPointerException.
     */
    private Boolean hidden;
    private Collection<AttachmentEntity> relatedEntities;
    private String language;
    /**
     * Translations use the same type, so a translation can hold translations of its own; nothing
     * here limits that depth.
     */
    private Collection<Attachment> translations;

    public Attachment() {
    }

    /**
     * JAXB writes these constants by name, so renaming one changes the values clients send and
     * receive.
     */
    public static enum PublicationFrequency {
        ONCE, DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
    }

    /**
     * Static nested, so JAXB can build it without an enclosing Attachment. With no constructor
     * declared, it gets the implicit public no-argument one.
     */
    public static class AttachmentCategory {
        private String id;
        private String name;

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

    public static class AttachmentType {
        private String id;
        private String name;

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

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setName(String v) {
        this.name = v;
    }

    @Localizable
    public String getName() {
        return name;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    @Localizable
    public String getDescription() {
        return description;
    }

    public void setAttachmentCategory(AttachmentCategory v) {
        this.attachmentCategory = v;
    }

    public AttachmentCategory getAttachmentCategory() {
        return attachmentCategory;
    }

    public void setAttachmentType(AttachmentType v) {
        this.attachmentType = v;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public void setPublicationFrequency(PublicationFrequency v) {
        this.publicationFrequency = v;
    }

    public PublicationFrequency getPublicationFrequency() {
        return publicationFrequency;
    }

    public void setCreatedBy(String v) {
        this.createdBy = v;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setModifiedBy(String v) {
        this.modifiedBy = v;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedOn(Date v) {
        this.modifiedOn = v;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setStartDate(Date v) {
        this.startDate = v;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date v) {
        this.endDate = v;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setRetentionEndDate(Date v) {
        this.retentionEndDate = v;
    }

    public Date getRetentionEndDate() {
        return retentionEndDate;
    }

    public void setHidden(Boolean v) {
        this.hidden = v;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setRelatedEntities(Collection<AttachmentEntity> v) {
        this.relatedEntities = v;
    }

    public Collection<AttachmentEntity> getRelatedEntities() {
        return relatedEntities;
    }

    public void setLanguage(String v) {
        this.language = v;
    }

    public String getLanguage() {
        return language;
    }

    public void setTranslations(Collection<Attachment> v) {
        this.translations = v;
    }

    public Collection<Attachment> getTranslations() {
        return translations;
    }
}
