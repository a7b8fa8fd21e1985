/*
 * Callbacks for the profile edit, save, cancel and refresh actions.
 */
package app.profile.events;

public interface ProfileListener {

    void onEditClicked();
    void onSaveClicked();
    void onCancelClicked();
    void onProfileRefresh();

}
