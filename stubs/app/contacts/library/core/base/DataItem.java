// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// One typed data row of a contact: value, type and, for the custom type, a label.
package app.contacts.library.core.base;

import android.provider.ContactsContract;

public abstract class DataItem {
    protected String value = "";
    protected int type;
    protected String label = "";

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /** The type whose label is stored with it. */
    public int getCustomType() {
        return ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM;
    }
}
