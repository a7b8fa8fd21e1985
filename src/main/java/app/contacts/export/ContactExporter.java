/*
 * Wraps one contact in a one-element list, passes it to ContactInserter along with the context's
 * content resolver, and returns the single id that comes back.
 */
package app.contacts.export;

import android.content.Context;

import app.contacts.library.core.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactExporter {
    private Context context;

    public ContactExporter(Context context) {
        this.context = context;
    }

    public int insertContact(Contact contact) {
        List<Contact> contache = new ArrayList<>();
        contache.add(contact);
        // The inserter returns one id per list entry in list order. With exactly one contact,
        // index 0 is that contact's new raw contact id.
        return new ContactInserter(context.getContentResolver()).insertContacts(contache)[0];
    }
}
