/*
 * Backs a PublishDetailActivity while a PublishPostLoader request runs: onStart shows the
 * activity's spinner and onFinish hides it, so the spinner stays up until the loader calls
 * onFinish, whichever of onSuccess or onError came before.
 */
package media.talkative.mobify.activities;

import android.content.Intent;

import app.api.sync.PublishPostLoader;

import media.talkative.mobify.R;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.views.publish.CommentsActivity;

/**
 * Opens the comments of the post that PublishPostLoader has just fetched, from its detail screen;
 * the detail reloads when the comments screen returns (request 100).
 */
public class PublishDetailCallback implements PublishPostLoader.Listener {

	private final PublishDetailActivity activity;

	public PublishDetailCallback(PublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoadingSpinner();
	}

	@Override
	public void onSuccess(Object response) {
		// The response is cast to PublishPost, so any other type throws ClassCastException here;
		// request code 100 is what the activity's onActivityResult gets back when CommentsActivity
		// closes.
		activity.startActivityForResult(new Intent(activity, CommentsActivity.class).putExtra("PUBLISH_PARAM", (PublishPost) response), 100);
	}

	@Override
	public void onError() {
		activity.showError(activity.getString(R.string.generic_error));
	}

	@Override
	public void onFinish() {
		activity.hideLoadingSpinner();
	}
}
