package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A supported language. LanguageComparator sorts by getName or getNativeName, which this class declares itself.
 */
@XmlRootElement
public class Language {
    private String id;
    private String name;
    private String nativeName;

    public Language() {
    }

    /**
     * Copy, so a localized name can be set on the copy without changing the original.
     */
    public Language(Language o) {
        this.id = o.id;
        this.name = o.name;
        this.nativeName = o.nativeName;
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

    public void setNativeName(String v) {
        this.nativeName = v;
    }

    public String getNativeName() {
        return nativeName;
    }
}
