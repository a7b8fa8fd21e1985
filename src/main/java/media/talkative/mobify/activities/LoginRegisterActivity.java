/*
 * Runs the sign-up screen: if a stored login exists it goes straight to MainActivity, otherwise it
 * builds the registration form, wipes any database left by an earlier login, signs out of Facebook
 * and plays an intro animation. Registration and Facebook sign-in both build a JsonObject and may
 * add an organization value, taken from a code dialog or a configured id. Each request is sent
 * through the application's API interface with Executor. Either success lands in saveLoginData,
 * which saves the account records with Sugar ORM, writes platform flags and the login id into the
 * LoginPersistence preferences, and opens GetAdditionalInfoActivity. Methods that use preferences
 * depend on onCreate having run initPreferences first.
 */
package media.talkative.mobify.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;

import com.squareup.picasso.Picasso;

import app.api.sync.DeepLinkHandler;

import io.intercom.android.sdk.Intercom;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.Util;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountInvitationOwner;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.utilities.DpUtils;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;

import retrofit2.Call;

public class LoginRegisterActivity extends BaseActivity {

	private EditText nameField;
	private EditText emailField;
	private EditText passwordField;
	private EditText repeatPasswordField;
	private Button registerButton;
	private LoginButton facebookLoginButton;
	private TextView nameErrorView;
	private TextView emailErrorView;
	private TextView passwordErrorView;
	private TextView repeatPasswordErrorView;

	/**
	 * Opened in initPreferences; holds login_id, has_organization, the per-platform *_logged flags
	 * and the legal-warning flag.
	 */
	private SharedPreferences preferences;
	/**
	 * Taken fresh from preferences.edit() in clearStoredLogin and saveLoginData before they write.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Set by the Facebook callback's onSuccess and read right after by submitFacebookLogin, so
	 * that method must not run before a successful sign-in.
	 */
	private AccessToken accessToken;
	/**
	 * Created in onCreate and stays null before that, which onActivityResult checks before
	 * forwarding results.
	 */
	private CallbackManager callbackManager;

	// resets the local database left by a previous login
	private void clearStoredLogin() {
		// A login_id above zero marks a saved login; the default 0 means nothing is stored, so
		// nothing is wiped.
		if (preferences.getLong("login_id", 0) > 0) {
			// Sugar is shut down before its tables and the data.db file are deleted, then
			// initialised again and the schema recreated, so later saves in saveLoginData find
			// empty tables.
			com.orm.SugarContext.terminate();

			com.orm.SchemaGenerator databaseHelper = new com.orm.SchemaGenerator(getApplicationContext());
			databaseHelper.deleteTables(new com.orm.SugarDb(getApplicationContext()).getDB());

			deleteDatabase("data.db");

			com.orm.SugarContext.init(getApplicationContext());

			databaseHelper.createDatabase(new com.orm.SugarDb(getApplicationContext()).getDB());

			// Putting login_id back to 0 keeps this wipe from running again until saveLoginData
			// stores a new login.
			editor = preferences.edit();
			editor.putLong("login_id", 0);
			editor.apply();
		}
	}

	/**
	 * Sends the Facebook token as a "token" property. If the code prompt is enabled, the dialog
	 * decides the organization; otherwise the configured restricted organization id is added when
	 * that flag is set.
	 */
	private void submitFacebookLogin() {
		final JsonObject user = new JsonObject();
		user.addProperty("token", accessToken.getToken());

		if (getResources().getBoolean(R.bool.enableOrganizationCodePrompt)) {
			// A null code comes from the dialog's cancel button, and the login then goes ahead
			// without an organization; Function1 must return a value, hence return null for Unit.
			showOrganizationCodeDialog(organizationCode -> {
				if (organizationCode != null) {
					user.addProperty("organization", organizationCode);
				}
				loginWithFacebook(user);
				return null;
			});
		} else {
			if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
				// The integer resource becomes its decimal text, e.g. 42 becomes "42".
				String organizationId = String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId));
				if (organizationId != null) {
					user.addProperty("organization", organizationId);
				}
			}
			loginWithFacebook(user);
		}
	}

	/**
	 * NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so Back from
	 * MainActivity does not come back here.
	 */
	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	/**
	 * Posting to registerButton delays the work until layout has run, so getMeasuredHeight on the
	 * header returns its real height instead of 0.
	 */
	private void startIntroAnimation() {

		// With the intermediate screen enabled, the delays and durations below become zero and the
		// end state appears at once.
		boolean useIntermediate =  getResources().getBoolean(R.bool.useSignInUpIntermediateScreen);

		registerButton.post(new Runnable() {
			public void run() {
				@SuppressLint("WrongViewCast") View mViewHeader = findViewById(R.id.view_header);

				@SuppressLint("WrongViewCast") TextView header = findViewById(R.id.text_view_welcome);

				final LinearLayout mViewContent = (LinearLayout)findViewById(R.id.view_content);

				@SuppressLint("WrongViewCast") ImageView logo = findViewById(R.id.logo);

				final Drawable background = ((ImageView)findViewById(R.id.image_background)).getBackground();

				// Lets the background transition start only on the first animation frame.
				final AtomicBoolean fading = new AtomicBoolean(false);

				// Animates the header height from its measured height to DpUtils.dpToPx(128), and
				// each frame writes the value into its layout params.
				final ValueAnimator mAnimator = ObjectAnimator.ofInt(mViewHeader.getMeasuredHeight(), DpUtils.dpToPx(128));

				mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int val = (int)animation.getAnimatedValue();
						ViewGroup.LayoutParams layoutParams = mViewHeader.getLayoutParams();
						layoutParams.height = val;
						mViewHeader.setLayoutParams(layoutParams);
						if (!fading.get()) {
							fading.set(true);
							if (background instanceof TransitionDrawable) {
								// The transition gets the time left in the header animation; e.g.
								// if the first frame comes at fraction 0.1 of 800 ms, the fade
								// runs 720 ms and ends together with the shrink.
								int duration = (int)((1 - animation.getAnimatedFraction()) * animation.getDuration());
								((TransitionDrawable) background).startTransition(duration);
							}
						}
					}
				});

				// Default timing: after a 2000 ms pause, the header shrinks and the logo scales
				// over 800 ms.
				int offset = 2000;
				int duration = 800;

				if (useIntermediate) {
					offset = 0;
					duration = 0;
				}

				mAnimator.setStartDelay(offset);

				mAnimator.setDuration(duration);

				mAnimator.start();

				// Scales the logo to half size around its centre; fillAfter keeps it at half size
				// once the animation ends.
				ScaleAnimation scale = new ScaleAnimation(1, 0.5f, 1, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setStartOffset(offset);
				scale.setDuration(useIntermediate ? 0 : duration);
				scale.setFillAfter(true);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (false || false) {
							mViewHeader.setVisibility(View.GONE);
						}
						// The legal warning waits for the logo scale to end, so it appears after
						// the intro, at about 2800 ms by default or at once on the intermediate
						// path.
						showLegalWarning();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				// The cast requires the logo's drawable to be an AnimationDrawable; any other
				// drawable type throws ClassCastException here.
				AnimationDrawable logoAnimation = (AnimationDrawable)logo.getDrawable();

				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				int secondAnimOffset = 0;
				int secondAnimTime = 1000;
				if (useIntermediate) {
					secondAnimTime = 0;
				} else {
					// 2800 ms is the 2000 ms offset plus the 800 ms shrink, so the content fades
					// in once the header and logo have settled.
					secondAnimOffset = 2800;
				}
				alpha.setStartOffset(secondAnimOffset);
				alpha.setDuration(secondAnimTime);
				alpha.setFillAfter(true);

				mAnimator.start();

				// Header and content share one AlphaAnimation so they fade in together; the header
				// view may be missing from the layout, hence the null check.
				if (header != null) header.startAnimation(alpha);
				mViewContent.startAnimation(alpha);
				logoAnimation.start();

				logo.startAnimation(scale);
			}
		});
	}

	private void initPreferences() {
		preferences = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
	}

	/**
	 * Shown only while the stored flag is still true (true by default on a fresh install) and the
	 * resource flag allows it; tapping OK stores false so it is not shown again.
	 */
	private void showLegalWarning() {
		if (preferences.getBoolean("need_show_legal_warning", true) && getResources().getBoolean(R.bool.needShowLegalWarning)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so only the OK button closes it.
			builder.setCancelable(false);
			builder.setView(R.layout.dialog_legal);
			final AlertDialog dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog is shown before its views are looked up, because an AlertDialog built
			// from a layout has no content views until it is shown, and findViewById would return
			// null.
			showDialog(dialog);
			dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					preferences.edit().putBoolean("need_show_legal_warning", false).apply();
				}
			});
			TextView description = (TextView)dialog.findViewById(R.id.txt_description);
			// The first three characters of the colour resource's string form are dropped before
			// it goes into the HTML format string along with the app name.
			String color = getResources().getString(R.color.greenTalkative).substring(3);
			String desString = String.format(getString(R.string.legal_warning_desc_fmt),  color, getString(R.string.app_name));
			// API 24 and newer use the flags overload; older versions only have the one-argument
			// fromHtml.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				description.setText(Html.fromHtml(desString, Html.FROM_HTML_MODE_LEGACY));
			} else {
				description.setText(Html.fromHtml(desString));
			}
			showDialog(dialog);
		}
	}

	/**
	 * Opens the Intercom help centre when the application enables Intercom; otherwise it starts
	 * CrispActivity.
	 */
	void supportClicked() {
		if (MobifyApplication.getInstance().useIntercom()) {
			Intercom.client().setLauncherVisibility(Intercom.VISIBLE);
			Intercom.client().displayHelpCenter();
		} else {
			startActivity(new Intent(this, CrispActivity.class));
		}
	}

	/**
	 * Uses request code 0; the result comes back through onActivityResult, which only passes it on
	 * to the Facebook callback manager.
	 */
	void loginNowClicked() {
		startActivityForResult(new Intent(this, LoginEmailActivity.class), 0);
	}

	/**
	 * Once validation passes, builds name, email and password from the fields; the repeated
	 * password is only checked and never sent. The organization is added the same way as in
	 * submitFacebookLogin before registerAccount runs.
	 */
	void registerClicked() {

		if (!validateRegisterFields()) {
			showError(getString(R.string.invalid_fields));

		} else {

			final JsonObject json = new JsonObject();
			json.addProperty("name", nameField.getText().toString());
			json.addProperty("email", emailField.getText().toString());
			json.addProperty("password", passwordField.getText().toString());

			if (getResources().getBoolean(R.bool.enableOrganizationCodePrompt)) {
				showOrganizationCodeDialog(organizationCode -> {
					if (organizationCode != null) {
						json.addProperty("organization", organizationCode);
					}
					registerAccount(json);
					return null;
				});
			} else {
				if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
					String organizationId = String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId));
					if (organizationId != null) {
						json.addProperty("organization", organizationId);
					}
				}
				registerAccount(json);
			}
		}
	}

	/**
	 * Checks name, email, password and repeat in that order and stops at the first failure,
	 * marking only that field red; e.g. an empty name with a bad email flags just the name. Only a
	 * full pass hides all four error labels and restores the normal styling.
	 */
	private boolean validateRegisterFields() {

		if (nameField.getText().toString().isEmpty()) {

			nameErrorView.setVisibility(View.VISIBLE);
			nameField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
			nameField.setTextColor(getResources().getColor(R.color.redError));

			return false;

		} else if (!Util.validateEmail(emailField.getText().toString())) {

			emailErrorView.setVisibility(View.VISIBLE);
			emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
			emailField.setTextColor(getResources().getColor(R.color.redError));
			return false;

		} else if (passwordField.getText().toString().isEmpty()) {

			passwordErrorView.setVisibility(View.VISIBLE);
			passwordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
			passwordField.setTextColor(getResources().getColor(R.color.redError));
			return false;

		} else if (repeatPasswordField.getText().toString().isEmpty() || !repeatPasswordField.getText().toString().equals(passwordField.getText().toString())) {

			// Reached when the repeat field is empty or not exactly equal, case included, to the
			// password.
			repeatPasswordErrorView.setVisibility(View.VISIBLE);
			repeatPasswordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
			repeatPasswordField.setTextColor(getResources().getColor(R.color.redError));
			return false;

		} else {
			nameErrorView.setVisibility(View.GONE);
			emailErrorView.setVisibility(View.GONE);
			passwordErrorView.setVisibility(View.GONE);
			repeatPasswordErrorView.setVisibility(View.GONE);

			nameField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
			nameField.setTextColor(getResources().getColor(R.color.blackVimeo));

			emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
			emailField.setTextColor(getResources().getColor(R.color.blackVimeo));

			passwordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
			passwordField.setTextColor(getResources().getColor(R.color.blackVimeo));

			repeatPasswordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
			repeatPasswordField.setTextColor(getResources().getColor(R.color.blackVimeo));
			return true;
		}
	}

	/**
	 * The visible button forwards its click to the hidden LoginButton, which runs the SDK sign-in
	 * and reports through the callback registered in onCreate.
	 */
	public View.OnClickListener createFacebookClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				facebookLoginButton.performClick();
			}
		};
	}

	/**
	 * On any focus change, restores the normal background and hides all four error labels; the
	 * text is black while focused and takes the colour read for colorAccent once focus leaves.
	 */
	public View.OnFocusChangeListener createFocusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				TypedValue typedValue = new TypedValue();
				TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
				int color = a.getColor(0, 0);
				// The TypedArray is recycled once the colour is read, as the framework expects.
				a.recycle();
				v.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
				((EditText)v).setTextColor(hasFocus? getResources().getColor(R.color.blackVimeo) : color);

				nameErrorView.setVisibility(View.GONE);
				emailErrorView.setVisibility(View.GONE);
				passwordErrorView.setVisibility(View.GONE);
				repeatPasswordErrorView.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Each field gets its own watcher, and every text change rechecks the register button.
	 */
	public TextWatcher createTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateRegisterButtonState();
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Enables the button only when all four fields hold text; it checks only for empty fields, and
	 * full validation waits for registerClicked.
	 */
	private void updateRegisterButtonState() {
		if ((nameField.getText() == null || nameField.getText().toString().isEmpty())
				|| (emailField.getText() == null || emailField.getText().toString().isEmpty())
				|| (passwordField.getText() == null || passwordField.getText().toString().isEmpty())
				|| (repeatPasswordField.getText() == null || repeatPasswordField.getText().toString().isEmpty())) {
			registerButton.setEnabled(false);
		} else {
			registerButton.setEnabled(true);
		}
	}

	/**
	 * Passing results on to callbackManager is what delivers the Facebook sign-in result to the
	 * callback registered in onCreate.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * After the default back handling finishes this screen, the intermediate screen is opened
	 * again when that mode is on.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		boolean useIntermediate =  getResources().getBoolean(R.bool.useSignInUpIntermediateScreen);
		if (useIntermediate) {
			startActivity(new Intent(this, SignInUpIntermediateActivity.class));
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the deep link handler takes the intent, this activity ends before any layout is
		// set.
		if (DeepLinkHandler.INSTANCE.handleIntent(getIntent())) {
			finish();
			return;
		}

		// A non-null result from getLogin(false) means a session already exists, so the form is
		// skipped.
		if (MobifyApplication.getInstance().getLogin(false) != null) {
			openMainActivity();
		} else {
			boolean useIntermediate =  getResources().getBoolean(R.bool.useSignInUpIntermediateScreen);

			setContentView(R.layout.activity_login_register_new);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			ImageView background = (ImageView) findViewById(R.id.image_background);
			ImageView toolbarBackground = (ImageView) findViewById(R.id.image_background_header);

			// The same image is loaded into both the full background and the header background,
			// and the placeholder shows until it loads.
			com.squareup.picasso.RequestCreator rb = Picasso.with(this).load(R.drawable.bg_login);
			rb.placeholder(R.drawable.shape_talkative);
			rb.fit();
			rb.into(background);

			com.squareup.picasso.RequestCreator ttb = Picasso.with(this).load(R.drawable.bg_login);
			ttb.placeholder(R.drawable.shape_talkative);
			ttb.fit();
			ttb.into(toolbarBackground);

			// Preferences must be opened before clearStoredLogin reads login_id.
			initPreferences();

			// clean local DB left by a previous login
			clearStoredLogin();

			// clean fb session in case user is logged in
			LoginManager.getInstance().logOut();

			nameErrorView = (TextView) findViewById(R.id.text_view_error_name);
			emailErrorView = (TextView) findViewById(R.id.text_view_error_email);
			passwordErrorView = (TextView) findViewById(R.id.text_view_error_password);
			repeatPasswordErrorView = (TextView) findViewById(R.id.text_view_error_repeat_password);
			nameField = (EditText) findViewById(R.id.txt_name);
			emailField = (EditText) findViewById(R.id.txt_email);
			passwordField = (EditText) findViewById(R.id.txt_password);
			repeatPasswordField = (EditText) findViewById(R.id.txt_repeat_password);

			nameField.addTextChangedListener(createTextWatcher());
			emailField.addTextChangedListener(createTextWatcher());
			passwordField.addTextChangedListener(createTextWatcher());
			repeatPasswordField.addTextChangedListener(createTextWatcher());

			nameField.setOnFocusChangeListener(createFocusChangeListener());
			emailField.setOnFocusChangeListener(createFocusChangeListener());
			passwordField.setOnFocusChangeListener(createFocusChangeListener());
			repeatPasswordField.setOnFocusChangeListener(createFocusChangeListener());

			registerButton = (Button) findViewById(R.id.btn_register_account);
			registerButton.setOnClickListener(v -> registerClicked());

			TextView loginNow = (TextView) findViewById(R.id.txt_login_now);
			// In intermediate mode the login link gets no click handler.
			if (!useIntermediate) {
				loginNow.setOnClickListener(v -> loginNowClicked());
			}

			((TextView) findViewById(R.id.txt_support)).setOnClickListener(v -> supportClicked());

			Button facebookButton = (Button) findViewById(R.id.btn_fb_login);
			facebookLoginButton = (LoginButton) findViewById(R.id.btn_fb_login_background);
			facebookButton.setOnClickListener(createFacebookClickListener());

			callbackManager = CallbackManager.Factory.create();
			// Asks for the public_profile and email permissions for the token that is later sent
			// to the backend.
			facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

			facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			// onSuccess keeps the spinner showing through submitFacebookLogin and the API call;
			// the API callbacks or saveLoginData hide it later.
			facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				public void onSuccess(final LoginResult loginResult) {
					showLoadingSpinner();
					accessToken = loginResult.getAccessToken();

					Log.println(Log.DEBUG, "facebook login", " facebook logado com sucesso");

					submitFacebookLogin();
				}

				public void onCancel() {
					hideLoadingSpinner();
					Log.println(Log.DEBUG, "facebook login", " facebook login cancelado");

					showError(getString(R.string.login_cancelled));
				}

				public void onError(final FacebookException exception) {
					hideLoadingSpinner();
					Log.println(Log.DEBUG, "facebook login", " erro facebook login");

					showError(getString(R.string.login_error));

				}
			});
			// The intro starts even when the screen is about to hand over to the intermediate
			// screen.
			startIntroAnimation();

			// The extra defaults to the resource flag, so a caller can pass false to stay on this
			// screen while intermediate mode is on.
			if (getIntent().getBooleanExtra("show_intermediate_activity",useIntermediate) && useIntermediate) {
				startActivity(new Intent(this, SignInUpIntermediateActivity.class));
				finish();
			}
		}
	}

	/**
	 * On failure the Facebook session is also logged out, so the next attempt starts a fresh SDK
	 * sign-in.
	 */
	private void loginWithFacebook(final JsonObject user) {

		final Call<Login> call = MobifyApplication.getInstance().getCenturionInterface().facebookLogin(user);

		new Executor<Login>().execAsync(call, new APICallbackImpl<Login>() {

			@Override
			public void onSuccess(final Login login) {
				saveLoginData(login);
			}

			@Override
			public void onError(final String erroMessage) {
				LoginManager.getInstance().logOut();
				hideLoadingSpinner();
				showError(getString(R.string.login_error));
			}
		});
	}

	/**
	 * Unlike loginWithFacebook, this shows its own spinner, because no earlier step has shown one
	 * for registration.
	 */
	private void registerAccount(final JsonObject user) {

		showLoadingSpinner();

		final Call<Login> call = MobifyApplication.getInstance().getCenturionInterface().register(user);
		new Executor<Login>().execAsync(call, new APICallbackImpl<Login>() {
			@Override
			public void onSuccess(final Login login) {
				saveLoginData(login);
			}
			@Override
			public void onError(final String erroMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.signup_error));
			}

			// A server message is shown as it is when present; a null or empty one falls back to
			// the generic sign-up error through onError.
			@Override
			public void onServerError(String message) {
				if (message != null && !message.isEmpty()) {
					hideLoadingSpinner();
					showError(message);
				} else {
					onError(message);
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable code dialog. Continue stays disabled until text is entered; it then
	 * looks up the invitation owner for the code and passes the dialog and callback to
	 * LoginInviteCallback. Cancel closes the dialog and invokes the callback with null, which the
	 * callers treat as no organization.
	 */
	private void showOrganizationCodeDialog(Function1<String, Unit> callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setView(R.layout.dialog_join_organization);
		final AlertDialog dialog = builder.create();

		// Shown before the lookups below so that the dialog's views exist.
		showDialog(dialog);

		View btnOk = dialog.findViewById(R.id.btn_continue);
		EditText field = dialog.findViewById(R.id.field_code);

		if (btnOk != null) {
			btnOk.setEnabled(false);
			btnOk.setOnClickListener(v -> {
				String orgCode = field != null ? field.getText().toString() : null;

				Call<AccountInvitationOwner> call = MobifyApplication
						.getInstance()
						.getCenturionInterface()
						.getAccountInvitationOwner(orgCode);

				showLoadingSpinner();
				call.enqueue(new LoginInviteCallback(this, dialog, callback));
			});
		}

		if (field != null) {
			field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					if (btnOk != null) {
						btnOk.setEnabled(charSequence.length() > 0);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
		}

		TextView cancelBtn = dialog.findViewById(R.id.btn_cancel);
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(v -> {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				callback.invoke(null);
			});
		}
	}

	/**
	 * Rejects a login that lacks an account or profile. Otherwise it saves the external accounts,
	 * sets a *_logged flag for each type, saves the organizations, profile, settings, account and
	 * login, then stores login_id and has_organization.
	 */
	private void saveLoginData(final Login login){
		if (login == null || login.getAccount() == null || login.getAccount().getProfile() == null) {
			hideLoadingSpinner();
			showError(getString(R.string.login_error));

		} else {
			editor = preferences.edit();

			// saveInTx writes all external accounts in one transaction before their types are
			// read.
			com.orm.SugarRecord.saveInTx(login.getAccount().getExternalaccountSet());

			for (ExternalAccount externalAccount : login.getAccount().getExternalaccountSet()) {
				String id = externalAccount.getType();
				// Types outside the four listed keep -1 and set no flag; e.g. "facebook" maps to 0
				// and sets fb_logged.
				int platform = -1;

				switch (id) {
					case ("facebook"):
						platform = 0;
						break;
					case ("linkedin"):
						platform = 1;
						break;
					case ("twitter"):
						platform = 2;
						break;
					case ("instagram"):
						platform = 3;
						break;
				}
				switch (platform) {
					case 0:
						editor.putBoolean("fb_logged", true);
						break;
					case 1:
						editor.putBoolean("li_logged", true);
						break;
					case 2:
						editor.putBoolean("twitter_logged", true);
						break;
					case 3:
						editor.putBoolean("insta_logged", true);
						break;
					default:
				}
			}
			editor.apply();

			// Starts true only for a non-null, non-empty organization set.
			boolean hasOrganization = login.getAccount().getOrganizationSet() != null && !login.getAccount().getOrganizationSet().isEmpty();

			if (hasOrganization) {
				// With a restricted organization, only the one whose id equals the configured id
				// is saved, and hasOrganization stays true only if such a match exists; e.g. a set
				// without it ends false and saves nothing.
				if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {

					hasOrganization = false;

					for (Organization organization : login.getAccount().getOrganizationSet()) {

						if (organization.getId() == getResources().getInteger(R.integer.restrictedOrganizationId)) {

							organization.save();
							// Each saved organization's settings are saved with it, so
							// getOrganizationSettings must not return null here.
							organization.getOrganizationSettings().save();

							hasOrganization = true;
							break;
						}
					}
				} else {

					for (Organization organization : login.getAccount().getOrganizationSet()) {
						organization.save();
						organization.getOrganizationSettings().save();
					}
				}
			}

			login.getAccount().getProfile().save();

			if (login.getAccount().getSettings() != null) {
				login.getAccount().getSettings().save();
			}

			login.getAccount().save();
			login.save();

			if (login.getAccount().getId() != null) {
				// The stored id is login.getId() read after the save; clearStoredLogin later
				// treats any value above zero as a login to wipe.
				editor.putLong("login_id", login.getId());
				editor.putBoolean("has_organization", hasOrganization);
				editor.apply();
				hideLoadingSpinner();
				// The sign-up's second step, the additional-info form, hands on to MainActivity.
				startActivity(new Intent(this, GetAdditionalInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();

			} else {
				// Without an account id, login_id and has_organization are not stored; the
				// Facebook session is cleared and the generic login error shown.
				LoginManager.getInstance().logOut();
				hideLoadingSpinner();
				showError(getString(R.string.login_error));
			}
		}
	}
}
