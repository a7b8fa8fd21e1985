/*
 * Email check that returns false for an empty string and otherwise needs the whole input to match
 * Patterns.EMAIL_ADDRESS; null input throws.
 */
package media.talkative.mobify.base;

import android.util.Patterns;

public class Util {
    public static boolean validateEmail(String email) {
        if (!email.isEmpty()) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return false;
        }
    }
}
