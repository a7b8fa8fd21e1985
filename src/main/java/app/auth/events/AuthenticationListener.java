/*
 * Callback raised when authentication fails; it has a single method.
 */
package app.auth.events;

public interface AuthenticationListener {

    void onAuthenticationFailed();

}
