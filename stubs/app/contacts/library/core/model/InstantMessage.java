// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// The type of an instant message is its protocol.
package app.contacts.library.core.model;

import android.provider.ContactsContract;

import app.contacts.library.core.base.DataItem;

public class InstantMessage extends DataItem {
    @Override
    public int getCustomType() {
        return ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
    }
}
