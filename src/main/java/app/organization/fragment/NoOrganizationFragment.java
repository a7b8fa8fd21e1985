/*
 * Shows the screen for a logged-in user who belongs to no organization: a support entry point, the
 * user's avatar and a switch for email notifications. All wiring happens in onViewCreated and only
 * when the application holds a Login; without one the inflated layout stays inert. A click on the
 * switch sends both settings to the server through the shared Executor, and the saved
 * "email_invite" flag is written only after the server accepts.
 */
package app.organization.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;

import media.talkative.mobify.R;
import media.talkative.mobify.activities.CrispActivity;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.Settings;

import retrofit2.Call;

public class NoOrganizationFragment extends Fragment {
	private MainActivity mainActivity;
	private CircleImageView avatarView;
	private Profile profile;
	private SwitchCompat emailInviteSwitch;
	private SharedPreferences preferences;

	public static NoOrganizationFragment newInstance() {
		return new NoOrganizationFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is kept because the settings callbacks call its spinner and message
		// methods; the cast throws ClassCastException if the fragment is attached to any other
		// activity.
		mainActivity = (MainActivity) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_organization, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			TextView supportLink = (TextView) view.findViewById(R.id.support_link);

			supportLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login is read again at click time because the user may have logged out
					// after the view was built; with no login the click does nothing.
					if (MobifyApplication.getInstance().getLogin() != null) {
						// useIntercom picks the support channel: the Intercom help center, after
						// refreshing the Intercom user, or else CrispActivity.
						if (MobifyApplication.getInstance().useIntercom()) {
							MobifyApplication.getInstance().updateIntercomUser();
							Intercom.client().setLauncherVisibility(Intercom.VISIBLE);
							Intercom.client().displayHelpCenter();
						}
						else {
							startActivity(new Intent(getContext(), CrispActivity.class));
						}
					}
				}
			});

			avatarView = (CircleImageView) view.findViewById(R.id.photo_holder);

			profile = login.getAccount().getProfile();

			// With no avatar URL nothing is loaded and the view keeps the image from the layout.
			if (profile.getAvatar() != null) {
				Picasso.with(getContext()).load(profile.getAvatar()).into(avatarView);
			}

			preferences = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
			emailInviteSwitch = (SwitchCompat) view.findViewById(R.id.switch_email_invite);
			// The switch starts from the locally saved flag, false when absent, not from the
			// server's settings.
			emailInviteSwitch.setChecked(preferences.getBoolean("email_invite", false));

			emailInviteSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Login login = MobifyApplication.getInstance().getLogin();
					if (login != null) {
						// Both settings follow the single switch state
						String route = "{\"settings\": {\"email_new_task\": " + emailInviteSwitch.isChecked() + "," + "\"newsletter\": " + emailInviteSwitch.isChecked() + "}}";
						JsonParser parser = new JsonParser();
						JsonObject finalBody = parser.parse(route).getAsJsonObject();
						Call<Settings> call = MobifyApplication.getInstance().getCenturionInterface().updateSettings(login.getToken(), finalBody);
						new Executor<Settings>().execAsync(call, new APICallbackImpl<Settings>() {
							@Override
							public void onSuccess(Settings settings) {
								Log.v("Settings update", "sucesso");
								mainActivity.hideLoadingSpinner();
								mainActivity.showSuccess(getString(R.string.generic_success));
								SharedPreferences.Editor editor = preferences.edit();
								// The switch has already toggled before the click listener runs,
								// so isChecked is the value that was just sent and accepted.
								editor.putBoolean("email_invite", emailInviteSwitch.isChecked());
								editor.apply();
							}

							@Override
							public void onError(String error) {
								Log.v("Settings update", "deu ruim");
								mainActivity.hideLoadingSpinner();
								mainActivity.showError(getString(R.string.generic_error));
								// Revert the switch since the update failed
								emailInviteSwitch.setChecked(!emailInviteSwitch.isChecked());
							}
						});
					}

				}
			});
		}
	}
}
