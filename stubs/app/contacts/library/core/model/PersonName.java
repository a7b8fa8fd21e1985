// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// The structured name of a contact; every part is empty until set.
package app.contacts.library.core.model;

public class PersonName {
    private String displayName = "";
    private String givenName = "";
    private String familyName = "";
    private String prefix = "";
    private String suffix = "";
    private String middleName = "";
    private String phoneticGivenName = "";
    private String phoneticMiddleName = "";
    private String phoneticFamilyName = "";

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }
}
