// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
package app.contacts.library.core.model;

import app.contacts.library.core.base.DataItem;

public class EmailAddress extends DataItem {
}
