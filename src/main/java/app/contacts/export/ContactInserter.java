/*
 * Writes contacts into the platform contacts provider in two phases over one ContentResolver.
 * First, one batch creates a raw contact row for every input contact, with no account. Then each
 * contact's fields are turned into Data rows keyed by the id parsed from that contact's result
 * URI. All of those rows are sent in one bulkInsert. The raw contacts have to exist before the
 * data rows are built, because each data row carries the new raw contact id. The ids are returned
 * in the same order as the input list.
 */
package app.contacts.export;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import app.contacts.library.core.model.Contact;
import app.contacts.library.core.model.ContactEvent;
import app.contacts.library.core.model.EmailAddress;
import app.contacts.library.core.model.InstantMessage;
import app.contacts.library.core.model.Organization;
import app.contacts.library.core.model.PersonName;
import app.contacts.library.core.model.PhoneNumber;
import app.contacts.library.core.model.PostalAddress;
import app.contacts.library.core.model.Relation;
import app.contacts.library.core.base.DataItem;

import java.util.ArrayList;
import java.util.List;

class ContactInserter {
    /**
     * Shared by the raw contact batch and the later bulk insert of data rows.
     */
    private ContentResolver resolver;

    public ContactInserter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    // Inserts one raw contact without an account per contact; throws if the batch fails.
    private ContentProviderResult[] insertRawContacts(List<Contact> contache) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int contacts = contache.size();
        // One insert operation is added per list entry, so result i belongs to contache.get(i). An
        // empty list gives an empty batch and an empty result array.
        for(int i = 0; i < contacts; i++)
            ops.add(
                ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build()
            );
        // applyBatch declares checked exceptions, which are rethrown here as an unchecked
        // exception with the cause kept. Because the catch is on Exception, runtime exceptions are
        // wrapped too.
        try {
            return resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception ex) {
            throw new IllegalStateException("Raw contact batch failed", ex);
        }
    }

    public int[] insertContacts(List<Contact> contache) {
        // The capacity of 100 only presizes the list. Rows from every contact accumulate in it and
        // it grows past 100 as needed.
        ArrayList<ContentValues> values = new ArrayList<>(100);
        ContentProviderResult[] results = insertRawContacts(contache);
        // This is sized from the batch results, which hold one entry per contact, so it matches
        // the length of contache.
        int[] rawContactInsertIndices = new int[results.length];
        for(int i = 0; i < results.length; i++) {
            // A result URI ending in /raw_contacts/42 yields 42. If the last segment is not a
            // decimal int, parseInt throws NumberFormatException.
            int rawContactInsertIndex = Integer.parseInt(results[i].uri.getLastPathSegment());
            appendDataRows(values, contache.get(i), rawContactInsertIndex);
            rawContactInsertIndices[i] = rawContactInsertIndex;
        }
        // The raw contact rows from the earlier batch are already written when this runs. If this
        // call fails, those rows exist with no data rows. For an empty input, an empty array is
        // inserted.
        resolver.bulkInsert(ContactsContract.Data.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
        return rawContactInsertIndices;
    }

    /**
     * Rows are appended in a fixed order: one per phone, address, email, event, relation, website
     * and IM. Next come note, nickname and SIP address, each added only when non-empty. The name
     * row is always added, and the organization row last. Every list and string getter here must
     * return non-null, since for-each and isEmpty throw on null.
     */
    private void appendDataRows(List<ContentValues> values, Contact contact, int insertIndex) {
        for(PhoneNumber phone : contact.getPhoneNumbers())
            values.add(buildTypedValues("vnd.android.cursor.item/phone_v2", phone, insertIndex));
        for(PostalAddress address : contact.getPostalAddresses())
            values.add(buildTypedValues("vnd.android.cursor.item/postal-address_v2", address, insertIndex));
        for(EmailAddress email : contact.getEmails())
            values.add(buildTypedValues("vnd.android.cursor.item/email_v2", email, insertIndex));
        for(ContactEvent sEvent : contact.getEvents())
            values.add(buildTypedValues("vnd.android.cursor.item/contact_event", sEvent, insertIndex));
        for(Relation relation : contact.getRelations())
            values.add(buildTypedValues("vnd.android.cursor.item/relation", relation, insertIndex));
        // Websites are plain strings, so their rows carry only the value, with no type or label.
        for(String website : contact.getWebsites())
            values.add(buildSimpleValues("vnd.android.cursor.item/website", website, insertIndex));
        for(InstantMessage im : contact.getInstantMessages())
            values.add(buildImValues(im, insertIndex));
        if(!contact.getNote().isEmpty())
            values.add(buildSimpleValues("vnd.android.cursor.item/note", contact.getNote(), insertIndex));
        if(!contact.getNickname().isEmpty())
            values.add(buildSimpleValues("vnd.android.cursor.item/nickname", contact.getNickname(), insertIndex));
        if(!contact.getSipAddress().isEmpty())
            values.add(buildSimpleValues("vnd.android.cursor.item/sip_address", contact.getSipAddress(), insertIndex));
        // This row is added even when every name part is empty.
        values.add(buildNameValues(contact, insertIndex));
        Organization organization = contact.getOrganization();
        // With company "" and title "Engineer", the row is still added, with data1 set to "" and
        // data4 set to "Engineer".
        if(!organization.getCompany().isEmpty() || !organization.getTitle().isEmpty())
            values.add(buildOrganizationValues(organization, insertIndex));
    }

    /**
     * Shared by phones, addresses, emails, events and relations. The value goes in data1, the type
     * code in data2, and a label in data3 only when the type is the custom one.
     */
    private ContentValues buildTypedValues(String string, DataItem item, int insertIndex) {
        ContentValues cValues = new ContentValues();
        // Links the row to the raw contact created by the earlier batch.
        cValues.put("raw_contact_id", insertIndex);
        cValues.put("mimetype", string);
        cValues.put("data1", item.getValue());
        cValues.put("data2", item.getType());
        // The label is only stored for the custom type
        if(item.getType() == item.getCustomType())
            cValues.put("data3", item.getLabel());
        return cValues;
    }

    private ContentValues buildNameValues(Contact contact, int insertIndex) {
        PersonName name = contact.getName();
        ContentValues cValues = new ContentValues();
        cValues.put("raw_contact_id", insertIndex);
        cValues.put("mimetype", "vnd.android.cursor.item/name");
        // Falls back to the contact's own display name when the name's display name is empty.
        cValues.put("data1", name.getDisplayName().isEmpty() ? contact.getDisplayName() : name.getDisplayName());
        // Empty parts are skipped so that their columns stay unset instead of holding "".
        if(!name.getGivenName().isEmpty())
            cValues.put("data2", name.getGivenName());
        if(!name.getFamilyName().isEmpty())
            cValues.put("data3", name.getFamilyName());
        if(!name.getPrefix().isEmpty())
            cValues.put("data4", name.getPrefix());
        if(!name.getSuffix().isEmpty())
            cValues.put("data6", name.getSuffix());
        // Because ContentValues is keyed by column name, putting data6 before data5 changes
        // nothing.
        if(!name.getMiddleName().isEmpty())
            cValues.put("data5", name.getMiddleName());
        if(!name.getPhoneticGivenName().isEmpty())
            cValues.put("data7", name.getPhoneticGivenName());
        if(!name.getPhoneticMiddleName().isEmpty())
            cValues.put("data8", name.getPhoneticMiddleName());
        if(!name.getPhoneticFamilyName().isEmpty())
            cValues.put("data9", name.getPhoneticFamilyName());
        return cValues;
    }

    private ContentValues buildImValues(InstantMessage im, int insertIndex) {
        ContentValues cValues = new ContentValues();
        cValues.put("raw_contact_id", insertIndex);
        cValues.put("mimetype", "vnd.android.cursor.item/im");
        cValues.put("data1", im.getValue());
        // data2 is set to 1 for every IM row, whatever type the IM has.
        cValues.put("data2", 1);
        // data5 holds the protocol, data6 the custom protocol name
        cValues.put("data5", im.getType());
        if(im.getType() == im.getCustomType())
            cValues.put("data6", im.getLabel());
        return cValues;
    }

    /**
     * Used for website, note, nickname and SIP address rows, which need only a value column.
     */
    private ContentValues buildSimpleValues(String string, String value, int insertIndex) {
        ContentValues cValues = new ContentValues();
        cValues.put("raw_contact_id", insertIndex);
        cValues.put("mimetype", string);
        cValues.put("data1", value);
        return cValues;
    }

    private ContentValues buildOrganizationValues(Organization organization, int insertIndex) {
        ContentValues cValues = new ContentValues();
        cValues.put("raw_contact_id", insertIndex);
        cValues.put("mimetype", "vnd.android.cursor.item/organization");
        // Both columns are always written here, including an empty string. This differs from the
        // name row, which skips empty parts.
        cValues.put("data1", organization.getCompany());
        cValues.put("data4", organization.getTitle());
        return cValues;
    }
}
