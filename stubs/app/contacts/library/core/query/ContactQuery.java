// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// Finds stored contacts through Android's ContactsContract: whereName and wherePhoneNumber narrow
// the search, findFirst returns the first contact that matches both, or null.
package app.contacts.library.core.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.contacts.library.core.model.Contact;
import app.contacts.library.core.model.PhoneNumber;
import app.matching.ValueMatchers;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery {
    private final Context context;
    private String name;
    private String number;

    public ContactQuery(Context context) {
        this.context = context;
    }

    /** Only contacts whose display name equals name, ignoring case. */
    public ContactQuery whereName(String name) {
        this.name = name;
        return this;
    }

    /** Only contacts holding this phone number. */
    public ContactQuery wherePhoneNumber(String number) {
        this.number = number;
        return this;
    }

    public Contact findFirst() {
        String selection = ContactsContract.Data.MIMETYPE + "=?";
        List<String> args = new ArrayList<>();
        args.add(Phone.CONTENT_ITEM_TYPE);
        if (name != null) {
            selection += " AND " + ContactsContract.Data.DISPLAY_NAME + "=? COLLATE NOCASE";
            args.add(name);
        }
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, args.toArray(new String[0]), ContactsContract.Data.CONTACT_ID);
        if (cursor == null) return null;
        try {
            Contact contact = null;
            long contactId = -1;
            while (cursor.moveToNext()) {
                if (contact == null || cursor.getLong(0) != contactId) {
                    if (contact != null && matches(contact)) return contact;
                    contactId = cursor.getLong(0);
                    contact = new Contact();
                    contact.setDisplayName(cursor.getString(1));
                }
                contact.getPhoneNumbers().add(new PhoneNumber(context, cursor.getString(2)));
            }
            return contact != null && matches(contact) ? contact : null;
        } finally {
            cursor.close();
        }
    }

    private boolean matches(Contact contact) {
        return number == null || ValueMatchers.caseInsensitiveMatcher(number).matches(contact);
    }
}
