// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
package app.contacts.library.core.model;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.contacts.library.core.base.DataItem;

public class PhoneNumber extends DataItem {
    /** A mobile number, labelled as the system labels that type. */
    public PhoneNumber(Context context, String number) {
        value = number;
        type = Phone.TYPE_MOBILE;
        label = Phone.getTypeLabel(context.getResources(), type, null).toString();
    }
}
