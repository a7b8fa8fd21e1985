// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// Tells whether a contact matches; T is the kind of item looked at, V the kind of value compared.
package app.contacts.library.core.base;

import app.contacts.library.core.model.Contact;

public interface ContactMatcher<T, V> {
    boolean matches(Contact contact);
}
