/*
 * Callbacks for saving settings, going home, finishing the tutorial and skipping it.
 */
package app.settings.events;

public interface SettingsListener {

    void onSettingsSaved();
    void onHomeClicked();
    void onTutorialDone();
    void onSkip();

}
