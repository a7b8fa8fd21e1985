/*
 * Builds a contact matcher that checks a contact's phone numbers against a fixed text, comparing
 * them without regard to letter case. The returned FieldMatcher supplies the contact's phone list,
 * the captured query, each number's value and the comparison.
 */
package app.matching;

import app.contacts.library.core.base.ContactMatcher;
import app.contacts.library.core.base.FieldMatcher;
import app.contacts.library.core.model.Contact;
import app.contacts.library.core.model.PhoneNumber;

import java.util.List;

public class ValueMatchers {
    public static ContactMatcher<PhoneNumber, String> caseInsensitiveMatcher(final String value) {
        return new FieldMatcher<PhoneNumber, String>() {
            @Override protected List<PhoneNumber> getItems(Contact contact) {
                return contact.getPhoneNumbers();
            }

            @Override protected String getQuery() {
                return value;
            }

            @Override protected String getItemValue(PhoneNumber phoneNumber) {
                return phoneNumber.getValue();
            }

            // With this comparison "555-HOME" matches "555-home", while digits compare exactly.
            // equalsIgnoreCase returns false for a null argument but throws if the receiver is
            // null.
            @Override protected boolean matches(String dragon, String rad) {
                return dragon.equalsIgnoreCase(rad);
            }
        };
    }
}
