/*
 * Shows one rumor fetched from the server. onCreate sets the layout and toolbar and reads the
 * login; only with a login are the intent extras read. readIntentExtras clears any pending deep
 * link and acknowledges the push, then loadRumor sends the Retrofit call through Executor. On
 * success showRumor fills the views, and on failure a generic error snackbar is shown, with the
 * spinner hidden in both cases.
 */
package media.talkative.mobify.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.squareup.picasso.Picasso;

import app.api.sync.DeepLinkHandler;
import app.api.sync.SettingsUpdater;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.utilities.ImageCache;

import retrofit2.Call;

/**
 * A rumor's detail, opened from the rumors list, the timeline, a push or the /rumor deep link
 * (extras rumor_id, FROM_DEEP_LINK_PARAM, from_notification, notification_id).
 */
public class RumorDetailActivity extends BaseToolbarActivity {

	private Login login;
	/**
	 * Stays 0 when the rumor_id extra is absent, since Bundle.getLong falls back to 0.
	 */
	private long rumorId;

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rumorId = extras.getLong("rumor_id");
			// Either flag clears the pending deep link, but a notification is acknowledged only
			// when its notification_id extra is present.
			if (extras.getBoolean("from_notification", false) || extras.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
				DeepLinkHandler.INSTANCE.clearPendingDeepLink();
				if (extras.containsKey("notification_id")) {
					SettingsUpdater.getInstance().acknowledgeNotification(extras.getLong("notification_id"));
				}
			}
			// With no extras at all, nothing is loaded and the screen keeps its empty layout.
			loadRumor();
		}
	}

	private void loadRumor() {
		showLoadingSpinner();
		// login is never null here, because onCreate calls readIntentExtras only after checking
		// it.
		Call<Rumor> call = MobifyApplication.getInstance().getCenturionInterface().getRumor(login.getToken(), rumorId);
		new Executor<Rumor>().execAsync(call, new APICallbackImpl<Rumor>() {
			@Override
			public void onSuccess(Rumor result) {
				hideLoadingSpinner();
				showRumor(result);
			}

			@Override
			public void onError(String logMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.generic_error));
			}
		});
	}

	private void showRumor(Rumor rumor) {
		((TextView) findViewById(R.id.text_view_title)).setText(rumor.getTitle());
		((TextView) findViewById(R.id.text_view_description)).setText(rumor.getDescription());
		((TextView) findViewById(R.id.text_view_facts)).setText(rumor.getFacts());
		// A null isTrue counts as false, so a rumor without a verdict gets the lie label and text.
		boolean isTrue = rumor.getIsTrue() != null && rumor.getIsTrue();
		((ImageView) findViewById(R.id.image_view_label)).setImageResource(isTrue ? R.drawable.label_rumor_true : R.drawable.label_rumor_lie);
		((TextView) findViewById(R.id.text_view_label)).setText(isTrue ? R.string.rumor_label_true : R.string.rumor_label_lie);
		ImageView cover = findViewById(R.id.image_view_cover);
		String coverUrl = ImageCache.getCoverUrlForDensity(this, rumor, Rumor.class);
		// With no cover URL for the screen density, the cover view is removed from the layout
		// rather than left blank.
		if (coverUrl != null) {
			Picasso.with(this).load(coverUrl).into(cover);
		} else {
			cover.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rumor_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.rumors);

		login = MobifyApplication.getInstance().getLogin();
		if (login != null) {
			readIntentExtras();
		}
	}
}
