// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// A contact; lists and strings are never null, as ContactInserter reads them directly.
package app.contacts.library.core.model;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private String displayName = "";
    private final PersonName name = new PersonName();
    private final Organization organization = new Organization();
    private List<PhoneNumber> phoneNumbers = new ArrayList<>();
    private final List<PostalAddress> postalAddresses = new ArrayList<>();
    private final List<EmailAddress> emails = new ArrayList<>();
    private final List<ContactEvent> events = new ArrayList<>();
    private final List<Relation> relations = new ArrayList<>();
    private final List<String> websites = new ArrayList<>();
    private final List<InstantMessage> instantMessages = new ArrayList<>();
    private String note = "";
    private String nickname = "";
    private String sipAddress = "";

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName != null ? displayName : "";
    }

    public PersonName getName() {
        return name;
    }

    public Organization getOrganization() {
        return organization;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<PostalAddress> getPostalAddresses() {
        return postalAddresses;
    }

    public List<EmailAddress> getEmails() {
        return emails;
    }

    public List<ContactEvent> getEvents() {
        return events;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public List<String> getWebsites() {
        return websites;
    }

    public List<InstantMessage> getInstantMessages() {
        return instantMessages;
    }

    public String getNote() {
        return note;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSipAddress() {
        return sipAddress;
    }
}
