// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
// A matcher that holds when any of the contact's items has a value matching the query.
package app.contacts.library.core.base;

import app.contacts.library.core.model.Contact;

import java.util.List;

public abstract class FieldMatcher<T, V> implements ContactMatcher<T, V> {
    protected abstract List<T> getItems(Contact contact);

    protected abstract V getQuery();

    protected abstract V getItemValue(T item);

    protected abstract boolean matches(V itemValue, V query);

    @Override
    public boolean matches(Contact contact) {
        for (T item : getItems(contact)) {
            V value = getItemValue(item);
            if (value != null && matches(value, getQuery())) return true;
        }
        return false;
    }
}
