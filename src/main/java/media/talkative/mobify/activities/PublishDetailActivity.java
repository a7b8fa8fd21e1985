/*
 * Shows one published post, fetched from the API by the id passed in the intent, and lets the user
 * like, unlike, vote in a poll, share, open comments or tap a tag. onCreate reads the login, binds
 * the views and then reads the extras, which start loadPublish. That call saves the fetched post
 * locally, stores it in publishPost, fires a view-tracking request and renders everything through
 * showPublishDetails. Like, unlike and vote each send one request and on success call loadPublish
 * again, so counters, icons and poll state always come from a fresh copy of the post. login,
 * publishId and publishPost are the state these methods share.
 */
package media.talkative.mobify.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.Picasso;
import com.orm.SugarRecord;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.sync.DeepLinkHandler;
import app.api.sync.SettingsUpdater;
import app.api.sync.PublishPostLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.utilities.DateUtils;
import media.talkative.mobify.utilities.ImageCache;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PublishDetailActivity extends BaseToolbarActivity {

	private CircleImageView organizationAvatar;
	private TextView organizationName;
	private TextView publishDate;
	private ImageView coverImage;
	private TextView title;
	private TextView description;
	private TextView createdDate;
	private WebView contentWebView;
	private View tagsLayout;
	private TextView tagsText;
	private View bottomMenu;
	private View commentsLayout;
	private View commentsSeparator;
	private TextView commentsCount;
	private View shareLayout;
	private View shareSeparator;
	private View likesLayout;
	private ImageView likeIcon;
	private TextView likesCount;
	private View unlikesLayout;
	private ImageView unlikeIcon;
	private TextView unlikesCount;
	private View unlikesSeparator;

	/**
	 * Null until the first successful load. The listeners that lead to the action handlers are
	 * attached only by showPublishDetails, after this has been set.
	 */
	private PublishPost publishPost;
	private Login login;
	private long publishId;
	private boolean fromNotification;
	private View contentLayout;
	private View placeholder;

	private View pollLayout;
	private TextView pollText;
	private Button pollYesButton;
	private Button pollNoButton;

	/**
	 * Called after each successful load. It rebinds every view and replaces every listener from
	 * the current publishPost, so running it again is how the screen refreshes.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showPublishDetails() {

		title.setText(publishPost.getTitle());
		description.setText(publishPost.getDescription());
		commentsCount.setText(formatCount(publishPost.getCommentCounter()));
		likesCount.setText(formatCount(publishPost.getLikeCounter()));
		unlikesCount.setText(formatCount(publishPost.getUnlikeCounter()));

		// getMeLike has three states: true tints the like icon, false tints the unlike icon, and
		// null leaves both in the neutral border colour.
		likeIcon.setColorFilter((publishPost.getMeLike() != null && publishPost.getMeLike()) ? ContextCompat.getColor(this, R.color.greenSuccess) : ContextCompat.getColor(this, R.color.borderProfile));
		unlikeIcon.setColorFilter((publishPost.getMeLike() != null && !publishPost.getMeLike()) ? ContextCompat.getColor(this, R.color.redError) : ContextCompat.getColor(this, R.color.borderProfile));

		Organization org = SugarRecord.findById(Organization.class, publishPost.getOrganization());
		if (org != null) {
			organizationName.setText(org.getName());
			if (org.getAvatar() != null) {
				Picasso.with(this).load(org.getAvatar()).into(organizationAvatar);
			}
		}

		final String cover = ImageCache.getCoverUrlForDensity(this, publishPost, PublishPost.class);
		if (cover != null) {
			coverImage.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(cover);
			Picasso.with(this).load(uri.toString()).into(coverImage);
		} else {
			coverImage.setVisibility(View.GONE);
		}

		// The published time is expected as UTC text ending in a literal Z. The parsed instant
		// feeds both a relative label and a dd/MM/yyyy - HH:mm label in the device's time zone. If
		// parsing fails, both labels keep whatever text they had.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat createdDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());

		try {
			Date date = dateFormat.parse(publishPost.getPublishedAt());
			publishDate.setText(DateUtils.formatRelativeTime(date));
			createdDate.setText(createdDateFormat.format(date));
		} catch (ParseException pe) {
			pe.printStackTrace();
		}

		// The stylesheet link is relative, so it resolves against the asset base URL passed to
		// loadDataWithBaseURL below and loads publishing.css from the app's assets.
		String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />" + publishPost.getContent();

		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(false);
		contentWebView.getSettings().setAllowContentAccess(false);
		contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		contentWebView.setWebChromeClient(new WebChromeClient());

		// Page start and finish drive the loading spinner, except once the activity is finishing.
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String url) {
				if (!isFinishing()) {
					hideLoadingSpinner();
				}
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				if (!isFinishing()) {
					showLoadingSpinner();
				}
				super.onPageStarted(webView, url, bitmap);
			}

			// Returning true after launching an ACTION_VIEW intent means no link ever navigates
			// inside this WebView; every tapped URL goes to whichever app handles it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String uri) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
				return true;
			}
		});

		CookieManager.getInstance().setAcceptCookie(true);
		// setAcceptThirdPartyCookies exists only from API 21, which is why the version check is
		// needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);
		}
		contentWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
		contentWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Sends the description as subject and the post link as text through a chooser, then
		// reports the share to the API without waiting for or showing the result.
		shareLayout.setOnClickListener(view -> {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, publishPost.getDescription());
			sendIntent.putExtra(Intent.EXTRA_TEXT, publishPost.getLink());
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_content)));
			trackShare(publishPost.getPostId());
		});

		shareLayout.setVisibility(publishPost.getCanShare() ? View.VISIBLE : View.GONE);
		shareSeparator.setVisibility(publishPost.getCanShare() ? View.VISIBLE : View.GONE);

		likesLayout.setOnClickListener(view -> toggleLike());

		unlikesLayout.setOnClickListener(view -> toggleUnlike());

		likesLayout.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);
		unlikesLayout.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);
		unlikesSeparator.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);

		contentLayout.setVisibility(View.VISIBLE);
		placeholder.setVisibility(View.INVISIBLE);

		commentsLayout.setOnClickListener(view -> PublishPostLoader.INSTANCE.showComments(publishPost.getPostId(), new PublishDetailCallback(this)));
		commentsLayout.setVisibility(publishPost.getCanComment() ? View.VISIBLE : View.GONE);
		commentsSeparator.setVisibility(publishPost.getCanComment() ? View.VISIBLE : View.GONE);

		// The bottom bar is hidden only when commenting, liking and sharing are all disallowed.
		bottomMenu.setVisibility((publishPost.getCanComment() || publishPost.getCanLike() || publishPost.getCanShare()) ?
			View.VISIBLE : View.GONE);

		bindTags(publishPost.getTags());

		if (publishPost.getHavePoll() != null && publishPost.getHavePoll()) {
			pollLayout.setVisibility(View.VISIBLE);

			pollText.setText(publishPost.getPoll());

			// A non-null getMePoll means the user has already voted. The button for that choice
			// stays enabled, the other is disabled, and both show percentages to one decimal, e.g.
			// 42.857 becomes 42.9%, with the decimal separator of the default locale. Any value
			// other than "yes" counts as a no vote.
			if (publishPost.getMePoll() != null) {
				if ("yes".equals(publishPost.getMePoll())) {
					pollYesButton.setEnabled(true);
					pollNoButton.setEnabled(false);
				} else {
					pollYesButton.setEnabled(false);
					pollNoButton.setEnabled(true);
				}

				pollYesButton.setText(String.format(Locale.getDefault(), "%.1f%%", publishPost.getPollYesPercent()));
				pollNoButton.setText(String.format(Locale.getDefault(), "%.1f%%", publishPost.getPollNoPercent()));
			} else {
				pollYesButton.setEnabled(true);
				pollYesButton.setText(R.string.yes);
				pollNoButton.setEnabled(true);
				pollNoButton.setText(R.string.no);
			}

			// Listeners are attached even after a vote; votePoll itself ignores taps once
			// getMePoll is non-null.
			pollYesButton.setOnClickListener(view -> votePoll(true));

			pollNoButton.setOnClickListener(view -> votePoll(false));

		} else {
			pollLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts as a like request and switches to removing the like when getMeLike is true, so each
	 * tap toggles. On success the post is reloaded to pick up the new counters and tint.
	 */
	private void toggleLike() {
		showLoadingSpinner();
		Call<ResponseBody> call;

		call = MobifyApplication.getInstance().getCenturionInterface().likePost(login.getToken(), publishId);

		if (publishPost.getMeLike() != null && publishPost.getMeLike()) {
			call = MobifyApplication.getInstance().getCenturionInterface().deletePostLike(login.getToken(), publishId);
		}

		new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody result) {
				hideLoadingSpinner();
				loadPublish();
			}

			@Override
			public void onError(String logMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.generic_error));
			}
		});
	}

	/**
	 * Works the same way as toggleLike: getMeLike false means an unlike is already set, so the
	 * request removes it; otherwise the request adds one.
	 */
	private void toggleUnlike() {
		showLoadingSpinner();
		Call<ResponseBody> call;

		call = MobifyApplication.getInstance().getCenturionInterface().unlikePost(login.getToken(), publishId);

		if (publishPost.getMeLike() != null && !publishPost.getMeLike()) {
			call = MobifyApplication.getInstance().getCenturionInterface().deletePostUnlike(login.getToken(), publishId);
		}

		new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody result) {
				hideLoadingSpinner();
				loadPublish();
			}

			@Override
			public void onError(String logMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.generic_error));
			}
		});
	}

	/**
	 * Both branches load the post. Opening from a notification or a deep link first clears the
	 * pending deep link and, when a notification_id extra is present, acknowledges that
	 * notification. A missing publish_id reads as 0, and with no extras at all nothing is loaded.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			publishId = extras.getLong("publish_id");
			fromNotification = extras.getBoolean("from_notification", false);

			if (fromNotification || extras.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
				DeepLinkHandler.INSTANCE.clearPendingDeepLink();
				if (extras.containsKey("notification_id")) {
					SettingsUpdater.getInstance().acknowledgeNotification(extras.getLong("notification_id"));
				}
				loadPublish();
			} else {
				loadPublish();
			}
		}
	}

	/**
	 * The fetched post is saved locally and assigned before rendering. The view-tracking call is
	 * sent asynchronously and its outcome is ignored, so rendering never waits on it. A failed
	 * fetch only shows the generic error, and the views keep their previous state.
	 */
	private void loadPublish() {
		showLoadingSpinner();
		Call<PublishPost> call =
			MobifyApplication.getInstance().getCenturionInterface().getPublishPost(login.getToken(), publishId);
		new Executor<PublishPost>().execAsync(call, new APICallbackImpl<PublishPost>() {
			@Override
			public void onSuccess(PublishPost result) {
				hideLoadingSpinner();

				SugarRecord.save(result);
				publishPost = result;

				Call<ResponseBody> viewCall =
						MobifyApplication.getInstance().getCenturionInterface().viewPost(login.getToken(), publishId);
				new Executor<ResponseBody>().execAsync(viewCall, new APICallbackImpl<ResponseBody>() {
					@Override
					public void onSuccess(ResponseBody result) {
						//Do nothing
					}

					@Override
					public void onError(String logMessage) {
						//Swallow
					}
				});

				showPublishDetails();
			}

			@Override
			public void onError(String logMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.generic_error));
			}
		});
	}

	/**
	 * Looks up every view the screen uses. It must run before readIntentExtras, because
	 * loadPublish's callback renders into these fields. The placeholder texts are set once here.
	 */
	private void bindViews() {
		organizationAvatar = (CircleImageView) findViewById(R.id.image_view_organization);
		organizationName = (TextView) findViewById(R.id.text_view_organization);
		publishDate = (TextView) findViewById(R.id.text_view_date);
		coverImage = (ImageView) findViewById(R.id.image_view_cover);
		title = (TextView) findViewById(R.id.text_view_title);
		description = (TextView) findViewById(R.id.text_view_description);
		createdDate = (TextView) findViewById(R.id.text_view_date_created);
		contentWebView = (WebView) findViewById(R.id.web_view_content);
		tagsLayout = findViewById(R.id.layout_tags);
		tagsText = (TextView) findViewById(R.id.text_view_tags);
		bottomMenu = findViewById(R.id.menu_bottom);
		commentsLayout = findViewById(R.id.layout_comments);
		commentsSeparator = findViewById(R.id.separator_comments);
		commentsCount = (TextView) findViewById(R.id.text_view_comments_count);
		shareLayout = findViewById(R.id.layout_share);
		shareSeparator = findViewById(R.id.separator_share);
		likesLayout = findViewById(R.id.layout_likes);
		likeIcon = (ImageView) findViewById(R.id.image_like);
		likesCount = (TextView) findViewById(R.id.text_view_likes_count);
		unlikesLayout = findViewById(R.id.layout_unlikes);
		unlikeIcon = (ImageView) findViewById(R.id.image_unlike);
		unlikesCount = (TextView) findViewById(R.id.text_view_unlikes_count);
		unlikesSeparator = findViewById(R.id.separator_unlikes);
		contentLayout = findViewById(R.id.layout_content);
		placeholder = findViewById(R.id.placeholder);
		pollLayout = findViewById(R.id.layout_poll);
		pollText = (TextView) findViewById(R.id.txt_poll);
		pollYesButton = (Button) findViewById(R.id.btn_poll_yes);
		pollNoButton = (Button) findViewById(R.id.btn_poll_no);
		TextView placeholderTitle = (TextView) findViewById(R.id.txt_placeholder_title);
		TextView placeholderDescription = (TextView) findViewById(R.id.txt_placeholder_description);
		placeholderTitle.setText(R.string.no_data_title);
		placeholderDescription.setText(R.string.no_data_description);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 reloads the post whatever the result code or data.
		if (requestCode == 100) { // Update publish
			loadPublish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		login = MobifyApplication.getInstance().getLogin();

		// Without a login nothing is bound or loaded, since every API call here needs its token.
		if (login != null) {
			bindViews();
			readIntentExtras();
		}
	}

	/**
	 * Makes one tag in the tags text tappable. A tap stores the tag under filterByTag in the
	 * LoginPersistence preferences, opens MainActivity's timeline page with CLEAR_TOP, and
	 * finishes this screen.
	 */
	private class TagClickableSpan extends ClickableSpan {
		private String tag;

		TagClickableSpan(String tag) {
			this.tag = tag;
		}

		public void onClick(View textView) {
			SharedPreferences prefs = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("filterByTag", tag);
			editor.apply();

			Activity context = PublishDetailActivity.this;
			context.startActivity(new Intent(context, MainActivity.class).putExtra("SHOW_PAGE", "timeline").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}

		/**
		 * Doesn't call super, so only the underline is turned off and the base span's link colour
		 * isn't applied.
		 */
		@Override
		public void updateDrawState(TextPaint drawState) {
			drawState.setUnderlineText(false);
		}

	}

	/**
	 * The section is hidden first, so a null or empty string leaves it hidden, including after a
	 * reload that drops the tags. Each trimmed tag is followed by two spaces, and its span covers
	 * only its own characters. For "news, sports" the text is "news  sports  " with spans 0–4 and
	 * 6–12, as currentStart advances by 4+2 and then by 6+2.
	 */
	private void bindTags(String tagsString) {
		tagsLayout.setVisibility(View.GONE);

		if (tagsString != null && !tagsString.isEmpty()) {

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

			String[] tags = tagsString.split(",");

			int currentStart = 0;
			for (String tag : tags) {
				tag = tag.trim();
				spannableStringBuilder.append(tag).append("  ");
				spannableStringBuilder.setSpan(new TagClickableSpan(tag), currentStart, currentStart + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// skip the tag and the two spaces appended after it
				currentStart += tag.length() + 2;
			}

			tagsText.setText(spannableStringBuilder);
			tagsText.setMovementMethod(LinkMovementMethod.getInstance());
			tagsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends only when the user hasn't voted yet. The body is a JSON object with one boolean field,
	 * e.g. {"yes": false} for the no button. On success it shows a confirmation and reloads so the
	 * percentages appear.
	 */
	private void votePoll(boolean value) {
		if (publishPost.getMePoll() == null) {
			showLoadingSpinner();
			JsonParser parser = new JsonParser();
			String payload = "{\"yes\": " + String.valueOf(value).toLowerCase() + "}";
			JsonObject root = parser.parse(payload).getAsJsonObject();

			Call<ResponseBody> call;

			call = MobifyApplication.getInstance().getCenturionInterface().votePost(login.getToken(), publishId, root);

			new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
				@Override
				public void onSuccess(ResponseBody result) {
					hideLoadingSpinner();
					showSuccess(getString(R.string.poll_success));
					loadPublish();
				}

				@Override
				public void onError(String logMessage) {
					hideLoadingSpinner();
					showError(getString(R.string.generic_error));
				}
			});
		}
	}

	/**
	 * Null gives "0" and counts under 1000 give the plain number. Larger counts get one decimal
	 * with a K or M suffix: 999 stays 999, 1500 becomes 1.5K and 2500000 becomes 2.5M. The decimal
	 * separator follows the default locale.
	 */
	private String formatCount(Integer count) {
		String counter = "0";
		if (count != null) {
			if (count >= 1000000) {
				counter = String.format(Locale.getDefault(), "%.1fM", count / 1000000d);
			} else if (count >= 1000) {
				counter = String.format(Locale.getDefault(), "%.1fK", count / 1000d);
			} else {
				counter = String.valueOf(count);
			}
		}

		return counter;
	}

	/**
	 * The result is ignored either way and no spinner is shown. postId is sent as its decimal
	 * string.
	 */
	private void trackShare(Long postId) {
		Call<ResponseBody> call =
                MobifyApplication.getInstance().getCenturionInterface().sharePost(login.getToken(), postId.toString());
		new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody result) {
				//Do nothing
			}

			@Override
			public void onError(String logMessage) {
				//Swallow
			}
		});
	}

}
