/*
 * Links and unlinks the user's Facebook, Instagram, LinkedIn and Twitter accounts with the app's
 * backend, and records each link as a boolean in the "LoginPersistence" preferences ("fb_logged",
 * "insta_logged", "li_logged", "twitter_logged"). Facebook goes through the Facebook SDK and
 * FacebookLoginCallback. The other three open the backend's OAuth page in a WebView inside a
 * dialog and watch redirect URLs for a done or denied result, then refetch the account and save
 * its external accounts locally. Unlinking calls the backend and, on success, deletes the matching
 * local ExternalAccount rows. Each link and unlink method reports through LoginCallback and
 * reloads the shared preferences field before starting, since later callbacks write through it.
 */
package media.talkative.mobify.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SocialLoginManager {

    /**
     * One eagerly built instance is shared process-wide, and its preferences and editor fields are
     * overwritten by each call; every method loads the same preferences file, so the value is the
     * same whichever call set it.
     */
    private static final SocialLoginManager instance = new SocialLoginManager();

    /**
     * Package-private because FacebookAccountCallback writes the "fb_logged" flag through it.
     */
    SharedPreferences preferences;
    /**
     * Reassigned from preferences.edit() before each write, then applied asynchronously.
     */
    SharedPreferences.Editor editor;

    private SocialLoginManager() {
    }

    public static SocialLoginManager getInstance() {
        return instance;
    }

    /**
     * Starts a Facebook login with publish permissions; the outcome arrives later at
     * FacebookLoginCallback, which needs the activity to pass its activity results to
     * callbackManager.
     */
    public void loginWithFacebook(final BaseActivity activity, final Login login, final CallbackManager callbackManager, final LoginCallback callback) {
        final LoginManager loginManager = LoginManager.getInstance();

            // Loaded before the callback is registered because the success path writes "fb_logged"
            // through this field.
            preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        // The callback receives this manager so that FacebookAccountCallback can reach the
        // preferences loaded above.
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback(this, loginManager, callbackManager, login, callback, activity));

        loginManager.logInWithPublishPermissions(activity, null);

        Log.d("LOGIN FACEBOOK", "requisitando para o facebook");
    }

    /**
     * Unlinks Facebook on the backend first; local rows, the flag and the SDK session are cleared
     * only once the backend succeeds.
     */
    public void logoutFacebook(final BaseActivity activity, final Login login, final LoginCallback callback) {
        final LoginManager loginManager = LoginManager.getInstance();

        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().unlinkFacebook(login.getToken());
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody obj) {
                // Deletes every locally stored external account whose m_type column is "facebook".
                List<ExternalAccount> externalAccountList = ExternalAccount.find(ExternalAccount.class, "m_type = ?", "facebook");
                if (!externalAccountList.isEmpty()) {
                    for (ExternalAccount externalAccount : externalAccountList) {
                        externalAccount.delete();
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("fb_logged", false);
                editor.apply();
                // The SDK session ends only after the backend unlink succeeded, so a failed unlink
                // leaves the user logged into Facebook in the app.
                loginManager.logOut();
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                // A failed unlink leaves local rows and the "fb_logged" flag unchanged and passes
                // null as the message.
                callback.onError(null);
            }
        });
    }

    /**
     * Opens the backend's Instagram OAuth page for the current account id in a dialog-hosted
     * WebView; the result comes back through callback once a redirect URL signals done or denied,
     * or when the user cancels the dialog.
     */
    public void loginWithInstagram(final BaseActivity activity, Login login, LoginCallback callback) {
        // Example: with a base URL ending in "/", account id 7 gives
        // <base>v1/accounts/me/oauthinstagram/?id=7; the base string resource must end with a
        // slash for the path to join.
        String instagramURL = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthinstagram/?id=" + login.getAccount().getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final WebView webView = new FocusableWebView(activity);
        // Only this flow sets a fixed desktop browser user agent string on the WebView.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        builder.setView(webView);
        // Created before the WebViewClient below because its callbacks capture this dialog.
        final AlertDialog dialog = builder.create();
        // Fires when the user cancels the dialog, and also whenever dialog.cancel() is called
        // below, so the denied and error paths deliver this message in addition to their own.
        dialog.setOnCancelListener(dialog1 -> callback.onError("cancelled by user"));

        // Loaded before any page can finish, because every result path writes a flag through this
        // field.
        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        webView.setWebViewClient(new WebViewClient() {
            // Cleared once the flow ends so that a late onPageFinished does not show the dialog
            // again.
            boolean shouldShow = true;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The dialog is hidden while each page loads and shown again by onPageFinished, so
                // the user never sees a half-loaded page.
                dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame load failure ends the flow.
                if (!request.isForMainFrame()) {
                    return;
                }
                shouldShow = false;
                dialog.cancel();
                editor = preferences.edit();
                editor.putBoolean("insta_logged", false);
                editor.apply();
                callback.onError("Centurion API returned DENIED");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Skipped when the activity is finishing, so the dialog is not shown over an
                // activity that is closing.
                if (!activity.isFinishing() && shouldShow) {
                    dialog.show();
                }
            }

            @Override
            public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses get only the default handling, so they do not end the flow.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Call<Account> call;

                // Any URL containing "/oauthinstagram/done", query included, counts as success;
                // the account is then refetched so the new external account links can be saved
                // locally.
                if (url.contains("/oauthinstagram/done")) {
                   shouldShow=false;
                    // Dismissed, not cancelled, so the cancel listener's "cancelled by user" error
                    // is not sent on success.
                    dialog.dismiss();
                    call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
                    new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
                        @Override
                        public void onSuccess(Account obj) {
                            editor = preferences.edit();
                            editor.putBoolean("insta_logged", true);
                            editor.apply();
                            List<ExternalAccount> externalAccounts = obj.getExternalaccountSet();
                            // Saves the whole list returned with the account, not only the
                            // Instagram entry.
                            ExternalAccount.saveInTx(externalAccounts);
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(String error) {
                            editor = preferences.edit();
                            editor.putBoolean("insta_logged", false);
                            editor.apply();
                            callback.onError("Centurion API returned an error");
                        }
                    });
                } else if(url.contains("/oauthinstagram/denied")) {
                    shouldShow = false;
                    dialog.cancel();
                    editor = preferences.edit();
                    editor.putBoolean("insta_logged", false);
                    editor.apply();
                    callback.onError("Centurion API returned DENIED");
                } else {
                    // Every other URL is loaded in this same WebView; returning true keeps
                    // navigation from leaving it for an external browser.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // JavaScript, DOM storage, database and cookies, including third-party cookies on Android
        // 5.0 and later, are turned on for the OAuth provider's login pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The first load starts before show(); its onPageStarted then hides the dialog until the
        // page finishes.
        webView.loadUrl(instagramURL);
        dialog.show();
        // The window exists once the dialog is shown; resize mode keeps form fields visible above
        // the soft keyboard, which starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ThemeDrawables.Companion.tintDialogButtons(dialog);
    }

    /**
     * Unlinks Instagram on the backend; on failure it sets "insta_logged" back to true, treating
     * the account as still linked, and passes null as the message.
     */
    public void unlinkInstagram(BaseActivity activity, Login login, LoginCallback callback) {
        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().unlinkInstagram(login.getToken());
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody obj) {
                // Only rows with m_type "instagram" are removed; other linked services stay.
                List<ExternalAccount> externalAccountList = ExternalAccount.find(ExternalAccount.class, "m_type = ?", "instagram");
                if (!externalAccountList.isEmpty()) {
                    for (ExternalAccount externalAccount : externalAccountList) {
                        externalAccount.delete();
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("insta_logged", false);
                editor.apply();
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                editor = preferences.edit();
                editor.putBoolean("insta_logged", true);
                editor.apply();
                callback.onError(null);
            }
        });
    }

    /**
     * Same flow as loginWithInstagram, but the done check matches the bare word "done" in the URL
     * path, and the denied check "denied" anywhere in the URL.
     */
    public void loginWithLinkedin(final BaseActivity activity, Login login, LoginCallback callback) {
        String linkedinURL = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthlinkedin/?id=" + login.getAccount().getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Unlike the Instagram flow, the default user agent is kept and no soft-input mode is set
        // on the dialog.
        final WebView webView = new FocusableWebView(activity);

        builder.setView(webView);
        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(dialog1 -> callback.onError("cancelled by user"));

        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        webView.setWebViewClient(new WebViewClient() {
            boolean shouldShow = true;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                shouldShow = false;
                dialog.cancel();
                editor = preferences.edit();
                editor.putBoolean("li_logged", false);
                editor.apply();
                callback.onError("Centurion API returned DENIED");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!activity.isFinishing() && shouldShow) {
                    dialog.show();
                }
            }

            @Override
            public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Call<Account> call;

                // Only the path is tested, so ".../oauthlinkedin/done/?x=1" matches but
                // "?status=done" in the query alone does not; a URL with no path yields the text
                // "null" rather than throwing.
                if (String.valueOf(Uri.parse(url).getPath()).contains("done")) {
                    shouldShow=false;
                    dialog.dismiss();
                    call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
                    new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
                        @Override
                        public void onSuccess(Account obj) {
                            editor = preferences.edit();
                            editor.putBoolean("li_logged", true);
                            editor.apply();
                            List<ExternalAccount> externalAccounts = obj.getExternalaccountSet();
                            ExternalAccount.saveInTx(externalAccounts);
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(String error) {
                            editor = preferences.edit();
                            editor.putBoolean("li_logged", false);
                            editor.apply();
                            callback.onError("Centurion API returned an error");
                        }
                    });
                } else if(url.contains("denied")){
                    shouldShow = false;
                    dialog.cancel();
                    editor = preferences.edit();
                    editor.putBoolean("li_logged", false);
                    editor.apply();
                    callback.onError("Centurion API returned DENIED");
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.loadUrl(linkedinURL);
        dialog.show();
        ThemeDrawables.Companion.tintDialogButtons(dialog);

    }

    /**
     * Mirrors unlinkInstagram for "linkedin" rows and the "li_logged" flag, restoring the flag to
     * true on failure.
     */
    public void unlinkLinkedin(BaseActivity activity, Login login, LoginCallback callback) {
        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().unlinkLinkedin(login.getToken());
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody obj) {
                List<ExternalAccount> externalAccountList = ExternalAccount.find(ExternalAccount.class, "m_type = ?", "linkedin");
                if (!externalAccountList.isEmpty()) {
                    for (ExternalAccount externalAccount : externalAccountList) {
                        externalAccount.delete();
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("li_logged", false);
                editor.apply();
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                editor = preferences.edit();
                editor.putBoolean("li_logged", true);
                editor.apply();
                callback.onError(null);
            }
        });
    }

    /**
     * Same WebView flow as the LinkedIn login, using the "twitter_logged" flag and the same
     * "done"/"denied" URL matches.
     */
    public void loginWithTwitter(final BaseActivity activity, Login login, LoginCallback callback) {
        String twiterURL = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthtwitter/?id=" + login.getAccount().getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final WebView webView = new FocusableWebView(activity);

        builder.setView(webView);
        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(dialog1 -> callback.onError("cancelled by user"));

        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        webView.setWebViewClient(new WebViewClient() {
            boolean shouldShow = true;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                shouldShow = false;
                dialog.cancel();
                editor = preferences.edit();
                editor.putBoolean("twitter_logged", false);
                editor.apply();
                callback.onError("Centurion API returned DENIED");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!activity.isFinishing() && shouldShow) {
                    dialog.show();
                }
            }

            @Override
            public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Call<Account> call;

                // Same path-only test as the LinkedIn flow, so the Twitter redirect must carry
                // "done" in its path, not only in its query.
                if (String.valueOf(Uri.parse(url).getPath()).contains("done")) {
                    shouldShow=false;
                    dialog.dismiss();
                    call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
                    new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
                        @Override
                        public void onSuccess(Account obj) {
                            editor = preferences.edit();
                            editor.putBoolean("twitter_logged", true);
                            editor.apply();
                            List<ExternalAccount> externalAccounts = obj.getExternalaccountSet();
                            ExternalAccount.saveInTx(externalAccounts);
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(String error) {
                            editor = preferences.edit();
                            editor.putBoolean("twitter_logged", false);
                            editor.apply();
                            callback.onError("Centurion API returned an error");
                        }
                    });
                } else if(url.contains("denied")){
                    shouldShow = false;
                    dialog.cancel();
                    editor = preferences.edit();
                    editor.putBoolean("twitter_logged", false);
                    editor.apply();
                    callback.onError("Centurion API returned DENIED");
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.loadUrl(twiterURL);
        dialog.show();
        ThemeDrawables.Companion.tintDialogButtons(dialog);
    }

    /**
     * Same pattern as unlinkInstagram, using "twitter" rows and the "twitter_logged" flag, which
     * is set back to true on failure.
     */
    public void unlinkTwitter(BaseActivity activity, Login login, LoginCallback callback) {
        preferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().unlinkTwitter(login.getToken());
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody obj) {
                List<ExternalAccount> externalAccountList = ExternalAccount.find(ExternalAccount.class, "m_type = ?", "twitter");
                if (!externalAccountList.isEmpty()) {
                    for (ExternalAccount externalAccount : externalAccountList) {
                        externalAccount.delete();
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("twitter_logged", false);
                editor.apply();
                // Clears all cookies in the app's WebView cookie store, not only those of the
                // Twitter pages, so the next Twitter login starts without old cookies; the other
                // OAuth pages lose their cookies too.
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                editor = preferences.edit();
                editor.putBoolean("twitter_logged", true);
                editor.apply();
                callback.onError(null);
            }
        });
    }


    /**
     * WebView that reports itself as a text editor and takes focus on touch, so input fields on
     * the OAuth pages can get focus and the soft keyboard inside the AlertDialog.
     */
    private static class FocusableWebView extends WebView {
        public FocusableWebView(Context ctx) {
            super(ctx);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            // Telling the input system that this view edits text lets it show a soft keyboard for
            // the page's form fields.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Requests focus on press and release if the view lacks it; other actions such
                    // as moves pass straight through.
                    if (!this.hasFocus()) {
                        this.requestFocus();
                    }
                    break;
            }

            // The event still reaches WebView so taps and scrolls work normally.
            return super.onTouchEvent(event);
        }
    }

    /**
     * Result contract for every link and unlink method: onSuccess with no data, or onError with a
     * message that may be null after a failed unlink.
     */
    public interface LoginCallback {
        void onSuccess();

        void onError(String error);
    }
}
