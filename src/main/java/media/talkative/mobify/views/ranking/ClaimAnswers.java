/*
 * Turns the four listener callbacks into spinner, success and error feedback on a single screen.
 * It keeps a reference to that screen until it is removed from the dispatcher.
 */
package media.talkative.mobify.views.ranking;

import app.profile.events.ProfileListener;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;

/**
 * Shows a reward claim's progress and answer on the screen it was made from: RewardContactSender
 * reports them through the dispatcher's sync events, which reach ProfileListener (paused: the
 * spinner; resumed: success; started: the error; finished: the spinner goes).
 */
public class ClaimAnswers implements ProfileListener {

    private final BaseActivity screen;

    public ClaimAnswers(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onEditClicked() {
        screen.showError(screen.getString(R.string.generic_error));
    }

    @Override
    public void onSaveClicked() {
        // Only hides the spinner; the success or error message comes from the other callbacks.
        screen.hideLoadingSpinner();
    }

    @Override
    public void onCancelClicked() {
        screen.showSuccess(screen.getString(R.string.generic_success));
    }

    @Override
    public void onProfileRefresh() {
        screen.showLoadingSpinner();
    }
}
