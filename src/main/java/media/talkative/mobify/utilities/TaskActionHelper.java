/*
 * Drives the external actions behind a task (opening links in a channel's app, Facebook and
 * WhatsApp shares, media downloads, the YouTube player, social logins, Twitter intent pages in a
 * WebView) and submits the outcome through TaskManager, AccountManager or SettingsUpdater.
 * Intent-based actions start activities with request codes 700, 750 or 800, and the hosting
 * activity must pass its results to handleActivityResult, which also forwards them to the shared
 * Facebook CallbackManager so share and login callbacks fire. Each submission carries a
 * TaskRequestCallback, whose success deletes the task's DelayedTask rows and starts the
 * organization reload, account sync and SyncDoneTask chain. The remaining methods build the task
 * dialogs, with score totals from applyBonus and applyThunderclap.
 */
package media.talkative.mobify.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.orm.SugarRecord;

import app.contacts.library.core.model.PhoneNumber;
import app.contacts.library.core.query.ContactQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.sync.AccountManager;
import app.api.sync.OrganizationController;
import app.api.sync.SettingsUpdater;
import app.api.sync.TaskManager;
import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.components.Checkbox;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.player.YoutubePlayerActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Part;

// Managing all kinds of task actions
@Instrumented
@SuppressWarnings("unused")
public class TaskActionHelper {

    /**
     * Created lazily by getInstance; every caller shares this one helper and therefore the same
     * callbackManager.
     */
    private static TaskActionHelper instance;
    /**
     * Shared Facebook CallbackManager: shareTask registers its dialog callback here and the
     * Facebook logins receive it, so their results only arrive when handleActivityResult forwards
     * activity results to it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private TaskActionHelper() {}

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers, each
     * with its own CallbackManager.
     */
    public static synchronized TaskActionHelper getInstance() {
        if (instance == null) {
            instance = new TaskActionHelper();
        }
        return instance;
    }

    /** Performs the external action matching the task type. */
    public void performTask(BaseActivity activity, Task task) {
        // Switching on a String throws NullPointerException when the type is null; types other
        // than the four listed do nothing. Comment and like tasks behave alike here, since
        // viewTaskUrl and openUrlInApp both open the target URL in the channel app with request
        // code 750.
        switch (task.getType()) {
            case "comment":
                viewTaskUrl(activity, task);
                break;

            // Image and movie tasks go through the download methods, which hand request code 700
            // to their download tasks, the code handleActivityResult checks for share results.
            case "image":
                downloadImage(activity, task);
                break;
            case "movie":
                downloadMovie(activity, task);
                break;

            case "like":
                openUrlInApp(activity, task);
                break;
        }
    }

    public void skipTask(BaseActivity activity, Task task) {

    }

    /** Submits the message of the task to the server. */
    private void submitMessage(String message, Task task) {
        // A HashMap accepts a null value, so when submitTask calls this the map holds the key
        // message mapped to null instead of leaving the key out.
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        TaskManager.getInstance().submitTaskData(task, data, new TaskRequestCallback(task));
    }

    /** Submits the given share id for the task. */
    public void submitShareId(Task task, String shareId) {
        // The Twitter dialog callbacks call this with the task object id as the share id; the
        // server response goes to a fresh TaskRequestCallback for the same task.
        Map<String, String> data = new HashMap<>();
        data.put("share_id", shareId);
        TaskManager.getInstance().submitTaskData(task, data, new TaskRequestCallback(task));
    }

    /** Submits the message and the shared post id of the task to the server. */
    public void submitMessageAndShare(String message, String sharedPost, Task task) {
        // Both values travel in one request, so the message and the share id are recorded together
        // for the task.
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("share_id", sharedPost);
        TaskManager.getInstance().submitTaskData(task, data, new TaskRequestCallback(task));
    }

    /** Submits the task without a message. */
    public void submitTask(Task task) {
        // Same endpoint and callback path as a message submission, with a null message.
        submitMessage(null, task);
    }

    /** Shares the task content through the Facebook share dialog. */
    public void shareTask(BaseActivity activity, Task task, ShareCallback callback) {

        // Built up front so the error fallback inside the callback can reuse this same dialog for
        // the WEB-mode retry.
        ShareDialog shareDialog = new ShareDialog(activity);
        ShareContent shareContent = null;
        String urlContent = null;

        // Only comment, share, image and movie tasks produce content; any other type, and any of
        // these without its target, returns before a callback is registered or a dialog shown, so
        // the ShareCallback gets no event in those cases.
        switch (task.getType()) {
            case "comment":
            case "share":
                // Comment and share tasks both share the target URL as link content.
                urlContent = task.getWololoTargetUrl();
                if(urlContent != null) {
                    shareContent =
                        new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(urlContent))
                                .build();
                    break;
                }
                return;

            case "image":
                // The photo is built from the local image path, while urlContent keeps the remote
                // getWololoTargetImage value for the link-share fallbacks further down.
                String imageUrl = task.getLocalWololoTargetImage();
                if (imageUrl != null) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(imageUrl))
                            .build();
                    urlContent = task.getWololoTargetImage();
                    List<SharePhoto> photos = new ArrayList<>();
                    photos.add(photo);
                    shareContent = new SharePhotoContent.Builder()
                            .setPhotos(photos)
                            .build();
                    break;
                }
                return;
            case "movie":
                // The video uses the local movie path through setLocalUrl; urlContent keeps the
                // remote movie URL for the link fallbacks.
                String uri = task.getLocalWololoTargetMovie();
                if (uri != null) {
                    ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(Uri.parse(uri))
                            .build();
                    urlContent = task.getWololoTargetMovie();
                    shareContent = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();
                    break;
                }
                return;
            default:
                return;
        }

        // The anonymous callback can only capture final or effectively final locals, and
        // shareContent and urlContent are reassigned above, hence these copies.
        final ShareContent finalShareContent = shareContent;
        final String finalUrlShare = urlContent;
        final ShareDialog finalShareDialog = shareDialog;

        // Registered before show so that the result, delivered through callbackManager from
        // handleActivityResult, reaches this callback; a success passes the post id of the share
        // to the caller.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            // If sharing fails, we can try show WEB mode for sharing the content
            // If we cannot show WEB mode, we will show the link only
            public void onError(FacebookException e) {
                // The error message is the text "null"
                if(e != null && "null".equals(e.getMessage())) {
                    // canShow is checked per content class, so, for example, an image share whose
                    // photo content cannot use WEB mode falls back to a WEB link share of the
                    // remote image URL, and the caller gets onError only when that link cannot be
                    // shown either. A null exception or any other message goes straight to
                    // onError.
                    if(ShareDialog.canShow(finalShareContent.getClass())) {
                        finalShareDialog.show(finalShareContent, ShareDialog.Mode.WEB);
                    } else {
                        ShareContent finalShareLink = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(finalUrlShare))
                                .build();
                        if (ShareDialog.canShow(finalShareLink.getClass())) {
                            finalShareDialog.show(finalShareLink, ShareDialog.Mode.WEB);
                        } else {
                            callback.onError();
                        }
                    }
                } else {
                    callback.onError();
                }
            }
        });

        // First attempt uses the default mode; when the content class cannot be shown, a link
        // share of urlContent is tried, e.g. a movie task then shares the remote movie URL as a
        // link, and onError is reported only if that fails too.
        if (ShareDialog.canShow(shareContent.getClass())) {
            shareDialog.show(shareContent);
        } else {
            ShareContent shareLink = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(urlContent))
                    .build();
            if(ShareDialog.canShow(shareLink.getClass())){
                shareDialog.show(shareLink);
            } else {
                callback.onError();
            }
        }
    }


    /** Requests to share via whatsapp the given task. */
    public void shareWhatsApp(BaseActivity activity, Task task) {

        // Targeting the WhatsApp package directly makes resolveActivity return null when the app
        // is missing, so the not-installed error appears instead of a chooser.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        String shareUrl = task.getmWololoTargetShortUrl();
        // A non-empty message is prefixed with a space, e.g. message Join us and short URL S give
        // Join us S; a null or empty message sends the short URL alone.
        shareUrl = task.getWololoTargetMessage() != null
            && !task.getWololoTargetMessage().isEmpty() ? String.format("%s %s", task.getWololoTargetMessage(), shareUrl) : shareUrl;
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        if(sendIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Request code 700 makes handleActivityResult submit the task on RESULT_OK, or for
            // Instagram tasks on any result.
            activity.startActivityForResult(sendIntent, 700);
        } else {
            // The error text is picked from the task channel, not from the WhatsApp package
            // targeted above.
            activity.showError(activity.getString(getNotInstalledMessageId(task.getChannel())));
        }
    }


    /** Downloads the image of the task if storage permission is granted and shares it on the channel. */
    @SuppressLint("StaticFieldLeak")
    public void downloadImage(BaseActivity activity, Task task) {
        // Uses request code 700, the same code as the intent-based shares.
        downloadImageForResult(activity, task, 700);
    }

    /** Downloads the image of the task if storage permission is granted, using the given request code. */
    @SuppressLint("StaticFieldLeak")
    private void downloadImageForResult(BaseActivity activity, Task task, int code) {
        // Nothing happens when the task has no image URL. Without storage permission only the
        // permission request is made; this call does not start the download after a later grant,
        // so the action has to be triggered again.
        if(StringUtils.isNotEmpty(task.getWololoTargetImage())) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                PermissionHelper.Companion.requestStoragePermission(activity);
            } else {
                // Runs through the instrumented AsyncTask wrapper with an empty parameter array;
                // the task object is built with this helper, the activity, the task and the
                // request code.
                AsyncTaskInstrumentation.execute(new ImageDownloadTask(this, activity, task, code), new String[0]);
            }
        }
    }

    /** Downloads the movie of the task if storage permission is granted and shares it on the channel. */
    @SuppressLint("StaticFieldLeak")
    public void downloadMovie(BaseActivity activity, Task task) {
       // Uses request code 700, like downloadImage.
       downloadMovieForResult(activity, task, 700);
    }

    /** Downloads the movie of the task if storage permission is granted, using the given request code. */
    @SuppressLint("StaticFieldLeak")
    private void downloadMovieForResult(BaseActivity activity, Task task, int code) {

        // Same gate as the image variant: an empty movie URL does nothing, and a missing storage
        // permission only triggers the permission request.
        if(StringUtils.isNotEmpty(task.getWololoTargetMovie())) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                PermissionHelper.Companion.requestStoragePermission(activity);
            } else {
                // Execution through the instrumented wrapper, with the request code passed to the
                // task object.
                AsyncTaskInstrumentation.execute(new MovieDownloadTask(this, activity, task, code), new String[0]);
            }
        }
    }

    /** Downloads the image of the task if storage permission is granted and reports to the listener. */
    @SuppressLint("StaticFieldLeak")
    public void downloadImageWithListener(BaseActivity activity, Task task, final MediaTaskListener listener) {
        // Same empty-URL and permission gate as downloadImageForResult, but the outcome goes to
        // the listener instead of an activity request code.
        if(StringUtils.isNotEmpty(task.getWololoTargetImage())) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                PermissionHelper.Companion.requestStoragePermission(activity);
            } else {
                AsyncTaskInstrumentation.execute(new ImageDownloadListenerTask(this, listener, task), new String[0]);
            }
        }
    }

    /** Downloads the movie of the task if storage permission is granted and reports to the listener. */
    @SuppressLint("StaticFieldLeak")
    public void downloadMovieWithListener(BaseActivity activity, Task task, final MediaTaskListener listener) {

        // Mirrors downloadImageWithListener for the movie URL; without permission the listener
        // receives nothing from this call.
        if(StringUtils.isNotEmpty(task.getWololoTargetMovie())) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.Companion.requestStoragePermission(activity);
            } else {
                AsyncTaskInstrumentation.execute(new MovieDownloadListenerTask(this, listener,  task), new String[0]);
            }
        }
    }

    /** Opens the youtube player with the task to watch its video. */
    public void openYoutubePlayer(BaseActivity activity, Task task) {
        // The task travels as a Serializable extra under TASK_KEY; request code 800 makes
        // handleActivityResult read video_watched and TASK_KEY from the returned data.
        Intent intent = new Intent(activity, YoutubePlayerActivity.class).putExtra("TASK_KEY", task);
        activity.startActivityForResult(intent, 800);
    }

    /** Shares the task message on the app of the task channel. */
    public void shareViaChannel(BaseActivity activity, Task task) {
        // Sends the message alone, unlike shareWhatsApp, which also appends the short URL; the
        // package comes from ShareUtils for the channel and the result returns with code 700.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String appPackage = ShareUtils.getAppPackage(task.getChannel());
        sendIntent.setPackage(appPackage);
        sendIntent.putExtra(Intent.EXTRA_TEXT, task.getWololoTargetMessage());
        if(sendIntent.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivityForResult(sendIntent, 700);
        } else {
            activity.showError(activity.getString(getNotInstalledMessageId(task.getChannel())));
        }
    }

    /** Opens the task url on the app of the task channel. */
    public void openUrlInApp(BaseActivity activity, Task task) {
        // Restricting the VIEW intent to the channel app's package makes resolveActivity fail when
        // that app is missing, which shows the not-installed message; code 750 makes
        // handleActivityResult call onTaskOpened whatever the result code.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(task.getWololoTargetUrl()));
        String appPackage = ShareUtils.getAppPackage(task.getChannel());
        intent.setPackage(appPackage);
        if(intent.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivityForResult(intent, 750);
        } else {
            activity.showError(activity.getString(getNotInstalledMessageId(task.getChannel())));
        }
    }

    /** Opens the task url on the app of the task channel. */
    public void viewTaskUrl(BaseActivity activity, Task task) {
        // Same steps and request code as openUrlInApp; performTask routes comment tasks here and
        // like tasks there.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(task.getWololoTargetUrl()));
        String appPackage = ShareUtils.getAppPackage(task.getChannel());
        intent.setPackage(appPackage);
        if(intent.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivityForResult(intent, 750);
        } else {
            activity.showError(activity.getString(getNotInstalledMessageId(task.getChannel())));
        }
    }

    /** Uploads the image part to the server for the task. */
    private void uploadImage(@Part MultipartBody.Part part, Task task) {
        // Files go through submitTaskFile rather than submitTaskData, but completion follows the
        // same TaskRequestCallback path.
        TaskManager.getInstance().submitTaskFile(task, part, new TaskRequestCallback(task));
    }

    /** Gets the message id shown when the app of the channel is not installed, or 0. */
    @StringRes
    int getNotInstalledMessageId(String channel) {
        // Starts at 0, so channels outside the four listed return 0; a null channel throws
        // NullPointerException in the String switch.
        int notInstalledMessageId = 0;
        switch (channel) {
            case "whatsapp":
                notInstalledMessageId = R.string.whatsapp_not_installed;
                break;
            case "facebook":
                notInstalledMessageId = R.string.facebook_not_installed;
                break;
            case "instagram":
                notInstalledMessageId = R.string.instagram_not_installed;
                break;
            case "linkedin":
                notInstalledMessageId = R.string.linkedin_not_installed;
                break;
        }
        return notInstalledMessageId;
    }

    /**
     * Manages the results coming from external tasks to handle the
     * returned error codes.
     */
    public void handleActivityResult(final Context context, TaskResultHandler resultHandler, int requestCode, int resultCode, Intent data, Task openedTask) {

        // Forwarded first, for every request code, so pending Facebook share and login callbacks
        // fire even when one of the branches below also handles the code.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // 64209 submits the task from the returned data only when the action finished with
        // RESULT_OK and data came back.
        if (requestCode == 64209 && resultCode == Activity.RESULT_OK && data != null) {
            submitTask((Task) data.getSerializableExtra("TASK_KEY"));
        } else if (requestCode == 64212 && resultCode == Activity.RESULT_OK) {
            // For 64212, RESULT_OK submits the task carried in the returned data under TASK_KEY,
            // while RESULT_CANCELED shows the video-not-watched alert.
            submitTask((Task) data.getSerializableExtra("TASK_KEY"));
        } else if (requestCode == 64212 && resultCode == Activity.RESULT_CANCELED) {
            resultHandler.showAlert(context.getString(R.string.video_not_watched), context.getString(R.string.video_not_watched_description));
        } else if (requestCode == 700) {
            // Instagram tasks are submitted whatever the result code, e.g. RESULT_CANCELED with an
            // Instagram task still submits; other channels need RESULT_OK or get the
            // action-not-finished alert.
            if (resultCode == Activity.RESULT_OK || (openedTask != null && "instagram".equals(openedTask.getChannel()))) {
                submitTask(openedTask);
            } else {
                resultHandler.showAlert(context.getString(R.string.action_not_finished), context.getString(R.string.action_not_finished_description));
            }
        } else if (requestCode == 750) {
            // The result code is not checked: any return from a 750 launch reports the opened task
            // to the handler.
            resultHandler.onTaskOpened(openedTask);
        } else if (requestCode == 800) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing flag defaults to false and leads to the not-watched alert instead of a
                // submission; result codes other than OK and CANCELED do nothing.
                boolean videoWatched = data.getBooleanExtra("video_watched", false);

                if (videoWatched)
                    submitTask((Task) data.getSerializableExtra("TASK_KEY"));
                else
                    resultHandler.showAlert(context.getString(R.string.video_not_watched), context.getString(R.string.video_not_watched_description));

            } else if (resultCode == Activity.RESULT_CANCELED) {
                resultHandler.showAlert(context.getString(R.string.video_not_watched), context.getString(R.string.video_not_watched_description));
            }
        }
    }

    /** Manages errors occurred on share action. */
    public void handleShareError(BaseActivity activity, final TaskResultHandler resultHandler, Login login, String errorMessage, final Task task) {

        // Error text containing (#200) on a Facebook share task starts a Facebook login with the
        // shared callbackManager, and a successful login submits the task. task must be non-null,
        // because the later branches read its channel even when errorMessage is null.
        if (errorMessage != null && errorMessage.contains("(#200)") && "facebook".equals(task.getChannel()) && "share".equals(task.getType())) {
            SocialLoginManager.getInstance().loginWithFacebook(activity, login, callbackManager, new SocialLoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    submitTask(task);
                }

                @Override
                public void onError(String error) {
                    resultHandler.showError(error);
                }
            });
        } else if ("publishing".equals(task.getChannel()) && "checkin".equals(task.getType()))
            resultHandler.showCheckinError(task);
        else if (errorMessage != null)
            resultHandler.showError(errorMessage);
        else
            resultHandler.showGenericError();
    }

    /**
     * Submits the values of the task form for each profile or connect task type.
     */
    public void submitFormData(BaseActivity activity, Task task, Map<String, String> formData) {
        // Validation failures set errorMessage, which is shown once after the switch; a valid
        // branch starts a request with a TaskRequestCallback instead. The cases that call isEmpty
        // or length on a value need its key present in formData, since a missing key yields null.
        String errorMessage = null;

        // Profile fields for updateProfile; it only ever holds the fields of the current case.
        Map<String, Object> data = new HashMap<>();

        // Set by the social cases to the LoginPersistence key that records whether that network is
        // connected.
        String network = null;
        switch (task.getType()) {

            case "avatar":
                // The file value is a path handed to uploadAvatar; an empty path is rejected with
                // invalid_fields.
                String file = formData.get("file");
                if (!file.isEmpty()) {
                    AccountManager.getInstance().uploadAvatar(file, new TaskRequestCallback(task));
                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            case "notifications":
                // No form field is read: all four push settings are switched on.
                // TaskRequestCallback also implements SettingsCallback so it can be passed here.
                SettingsUpdater.getInstance().updatePushSettings(true, true, true, true, new TaskRequestCallback(task));
                break;

            case "review":
                // The review is read from the like key and submitted as the message without
                // validation, so a missing key submits null.
                String review = formData.get("like");
                submitMessage(review, task);
                break;

            case "cpf":
                String cpf = formData.get("cpf");
                // Accepts exactly 11 characters, e.g. 12345678901; any other length, including a
                // punctuated 14-character form, is rejected.
                if (cpf.length() == 11) {
                    data.put("cpf", cpf);
                    AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            case "gender":
                String gender = formData.get("gender");
                // Any non-empty gender value is sent as is; no allowed set is checked here.
                if (!gender.isEmpty()) {
                    data.put("gender", gender);
                    AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            case "cni":
                String sesiPlace = formData.get("sesi_senai");
                String roleInWork = formData.get("office");
                String area = formData.get("area");
                String erg = formData.get("erg");

                // Workplace, role and erg are always required; area is checked in the next
                // condition.
                if(!sesiPlace.isEmpty() && !roleInWork.isEmpty() && !erg.isEmpty()) {

                    // Rejects only when all three hold: the workplace equals entry 1 of
                    // cni_work_place, the role equals entry 4 of cni_work_role_senai, and area is
                    // empty. So area is required just for that workplace and role pair; with any
                    // other pair an empty area is still sent.
                    if ( !sesiPlace.equals(activity.getResources().getStringArray(R.array.cni_work_place)[1])
                            || !roleInWork.equals(activity.getResources().getStringArray(R.array.cni_work_role_senai)[4])
                            || !area.isEmpty()) {
                        data.put("sesi_senai", sesiPlace);
                        data.put("office", roleInWork);
                        data.put("area", area);
                        data.put("erg", erg);
                        AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                    } else
                        errorMessage = activity.getString(R.string.invalid_fields);
                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            case "phone":
                String numberDdd = formData.get("ddd");
                String number = formData.get("number");
                // The task location field holds the number to store as a contact; when it is empty
                // no contact work or permission check happens.
                String numberContacts = task.getWololoTargetLocation();
                String accontact = "";

                // The organization name becomes the contact display name; if the organization row
                // is missing the name stays empty.
                Organization co = SugarRecord.findById(Organization.class, task.getOrganization());

                if(co != null){
                    accontact = co.getName();
                }

                if (!numberDdd.isEmpty() && !number.isEmpty()) {
                    // E.g. ddd 11 and number 98765-4321 are stored as (11) 98765-4321.
                    data.put("phone", String.format("(%s) %s", numberDdd, number));
                    if(StringUtils.isNotEmpty(numberContacts)) {
                        int permissionCheck1 = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS);
                        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_CONTACTS);
                        // Both permissions are required because the lookup reads contacts before
                        // the insert writes one.
                        if ((permissionCheck1 == PackageManager.PERMISSION_GRANTED) && (permissionCheck2 == PackageManager.PERMISSION_GRANTED)) {
                            // Saves the contact number of the organization when it is not stored yet
                            ContactQuery lookup = new ContactQuery(activity);
                            lookup.whereName(accontact);
                            lookup.wherePhoneNumber(numberContacts);
                            // A contact is added only when none matches both the organization name
                            // and the number, so repeated submissions do not add duplicates; the
                            // profile update follows in both cases.
                            if(lookup.findFirst() == null) {
                                app.contacts.library.core.model.Contact entry = new app.contacts.library.core.model.Contact();
                                entry.setDisplayName(accontact);
                                List<PhoneNumber> fields = new ArrayList<>();
                                fields.add(new PhoneNumber(activity, numberContacts));
                                entry.setPhoneNumbers(fields);
                                new app.contacts.export.ContactExporter(activity).insertContact(entry);
                            }
                            AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                        } else {
                            // Without both permissions the profile is not updated in this call;
                            // the activity receives the task and formData for its permission
                            // request.
                            activity.requestContactsPermissionsForTask(task, formData);
                        }
                    } else {
                        AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                    }

                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            case "born_at":
                String day = formData.get("day");
                String month = formData.get("month");
                String year = formData.get("year");

                // All three parts must be non-empty before any parsing is attempted.
                if (!day.isEmpty() && !month.isEmpty() && !year.isEmpty()) {
                    try {
                        SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // Parts are parsed as integers and zero-padded, e.g. day 5, month 3, year
                        // 1990 give 05/03/1990, sent as 1990-03-05. SimpleDateFormat is lenient by
                        // default, so day 31, month 2, year 2001 rolls over to 3 March 2001
                        // instead of failing.
                        Date bornAt = sdfInput.parse(String.format(Locale.getDefault(), "%02d/%02d/%04d",
                                Integer.parseInt(day), Integer.parseInt(month), Integer.parseInt(year)));
                        // Age is compared against the minimumAgeForUse resource; a younger user
                        // gets invalid_birth_field formatted with that minimum.
                        int minimumAgeForUse = activity.getResources().getInteger(R.integer.minimumAgeForUse);
                        if (DateUtils.getAgeInYears(bornAt) >= minimumAgeForUse) {
                            data.put("born_at", sdfOutput.format(bornAt));
                            AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                        } else
                            errorMessage = String.format(Locale.getDefault(), activity.getString(R.string.invalid_birth_field), minimumAgeForUse);

                    } catch (Exception e) {
                        // Non-numeric parts throw NumberFormatException and unparsable text throws
                        // ParseException; both end here as invalid_date_field.
                        errorMessage = activity.getString(R.string.invalid_date_field);
                    }
                } else
                    errorMessage = activity.getString(R.string.invalid_date_field);
                break;

            case "addr_cep":
                String cep = formData.get("cep");

                if (!cep.isEmpty()) {
                    data.put("addr_cep", cep);
                    AccountManager.getInstance().updateProfile(data, new TaskRequestCallback(task));
                } else
                    errorMessage = activity.getString(R.string.invalid_fields);
                break;

            // The social cases fall through: each sets network only if no earlier case did, so
            // facebook keeps fb_logged, instagram gets insta_logged, twitter gets twitter_logged,
            // linkedin gets li_logged, and all four share the code after linkedin.
            case "facebook":
                network = "fb_logged";
            case "instagram":
                if (network == null)
                    network = "insta_logged";
            case "twitter":
                if (network == null)
                    network = "twitter_logged";
            case "linkedin":
                if (network == null)
                    network = "li_logged";
                // Requests user login if it is not connected
                SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
                // A true flag in LoginPersistence means the network is already connected, so the
                // task is submitted directly; otherwise a login for the matching network starts.
                // With no stored Login nothing happens and no error is shown.
                if (!sharedPreferences.getBoolean(network, false)) {
                    Login login = MobifyApplication.getInstance().getLogin();
                    if (login != null) {
                        final TaskRequestCallback callback = new TaskRequestCallback(task);
                        // On login success the callback runs its success path, clearing delayed
                        // rows and starting the sync, and then onFinished; on failure a generic
                        // error is shown and the task is reported completed without a submission.
                        SocialLoginManager.LoginCallback loginCallback = new SocialLoginManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onSuccess();
                                callback.onFinished();
                            }

                            @Override
                            public void onError(String message) {
                                activity.showError(activity.getString(R.string.generic_error));
                                EventDispatcher.getInstance().notifyTaskCompleted(task);
                                callback.onFinished();
                            }
                        };

                        // The inner switch repeats the outer type, so exactly one login starts,
                        // each preceded by onStart announcing the task as created.
                        switch (task.getType()) {
                            case "facebook":
                                callback.onStart();
                                SocialLoginManager.getInstance().loginWithFacebook(activity, login, callbackManager, loginCallback);
                                break;
                            case "instagram":
                                callback.onStart();
                                SocialLoginManager.getInstance().loginWithInstagram(activity, login, loginCallback);
                                break;
                            case "twitter":
                                callback.onStart();
                                SocialLoginManager.getInstance().loginWithTwitter(activity, login, loginCallback);
                                break;
                            case "linkedin":
                                callback.onStart();
                                SocialLoginManager.getInstance().loginWithLinkedin(activity, login, loginCallback);
                                break;
                        }
                    }
                } else
                    submitTask(task);
                break;
        }

        // Only the last failing branch's message is set, and it is shown once here.
        if (errorMessage != null) {
            activity.showError(errorMessage);
        }
    }

    /**
     * Performs a Facebook page like by clicking the button inside a LikeView built in code and
     * never attached, then submits the task at once without waiting for the like's outcome. Tasks
     * without a target URL are ignored.
     */
    public void likePage(Context context, Task task) {

        if(task.getWololoTargetUrl() != null){
            String url = task.getWololoTargetUrl();
            if(!Patterns.WEB_URL.matcher(url).matches()) {
                url = "http://" + url;
            }

            LikeView likeView = new LikeView(context);
            likeView.setObjectIdAndType(url, LikeView.ObjectType.PAGE);
            // The casts assume the LikeView's first child is a ViewGroup whose first child is the
            // internal LikeButton; any other layout throws ClassCastException.
            View v = likeView.getChildAt(0);
            ((LikeButton) ((ViewGroup) v).getChildAt(0)).performClick();
            submitTask(task);
        }
    }

    /** Uploads selected image to the task form. */
    public void uploadFile(BaseActivity activity, Task task, Map<String, String> formData) {
        // The path must be non-empty; the file is sent with the image/png media type under the
        // multipart field image whatever its real format, named after the file.
        String filePath = formData.get("file");
        if (filePath != null && !filePath.isEmpty()) {
            File image = new File(filePath);
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("image/png"), image);
            MultipartBody.Part part = MultipartBody.Part.createFormData("image", image.getName(), fileReqBody);
            uploadImage(part, task);
        } else
            activity.showError(activity.getString(R.string.invalid_fields));
    }

    /** Submits the location to the server. */
    public void submitLocation(Task task, String latitude, String longitude) {
        // Coordinates are sent as the given strings under lat and lng, with no range check.
        Map<String, String> data = new HashMap<>();
        data.put("lat", latitude);
        data.put("lng", longitude);
        TaskManager.getInstance().submitTaskData(task, data, new TaskRequestCallback(task));
    }

    /** Submits the given option to the server. */
    public void submitOption(BaseActivity activity, Task task, Map<String, String> formData) {
        String option = formData.get("option");
        // Only null is rejected, so an empty option is still submitted; submitAnswer also rejects
        // empty text.
        if (option != null)
            submitMessage(option, task);
        else
            activity.showError(activity.getString(R.string.invalid_fields));
    }

    /** Submits the given option list to the server. */
    public void submitOptions(BaseActivity activity, Task task, Map<String, String> formData) {
        String options = formData.get("options");
        // Same rule as submitOption: null is rejected, empty text passes.
        if (options != null)
            submitMessage(options, task);
        else
            activity.showError(activity.getString(R.string.invalid_fields));
    }

    /** Submits answer to the server. */
    public void submitAnswer(BaseActivity activity, Task task, Map<String, String> formData) {
        String answer = formData.get("answer");
        if (answer != null && !answer.isEmpty())
            submitMessage(answer, task);
        else
            activity.showError(activity.getString(R.string.invalid_fields));
    }

    /** Shows twitter dialog to execute the selected task. */
    public void showTwitterDialog(BaseActivity activity, final Task task) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.task_web_content, null);

        final WebView contentWebView = promptsView.findViewById(R.id.wv_content);
        ImageView closeButton = promptsView.findViewById(R.id.img_close);
        final View loadingLayout = promptsView.findViewById(R.id.loading);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog dialog = alertDialogBuilder.create();

        String finalUrl;
        // Like and retweet open the intent page for the tweet whose id is the task object id; any
        // other type opens the compose intent with the message and URL inserted as given, without
        // URL encoding.
        switch (task.getType()) {
            case "like":
                finalUrl = String.format("https://twitter.com/intent/like?tweet_id=%s",
                         task.getmObjectId());
                break;

            case "retweet":
                finalUrl = String.format("https://twitter.com/intent/retweet?tweet_id=%s",
                        task.getmObjectId());
                break;

            default:
                finalUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        task.getWololoTargetMessage(),
                        task.getWololoTargetUrl());
                break;
        }

        // JavaScript must be enabled for the scripts injected after each load; the fixed desktop
        // user agent is sent with every request of this WebView.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setAppCacheEnabled(true);
        contentWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.80 Safari/537.36");
        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // After each page load the first script wraps XMLHttpRequest.open so every
                // finished request calls ajaxHandler.handle with status, response URL and body;
                // the second sends the page HTML to ajaxHandler.showHTML. Both rely on the
                // ajaxHandler interface added before loadUrl.
                view.loadUrl("javascript:((() => {\n" +
                        "    const origOpen = XMLHttpRequest.prototype.open;\n" +
                        "    XMLHttpRequest.prototype.open = function() {\n" +
                        "        this.addEventListener('load', function() {\n" +
                        "            ajaxHandler.handle(this.status, this.responseURL, this.response);\n" +
                        "        });\n" +
                        "        origOpen.apply(this, arguments);\n" +
                        "    };\n" +
                        "}))();");
                view.loadUrl("javascript:window.ajaxHandler.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading view reappears on every page start, including redirects inside the
                // intent flow.
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Cookies are accepted globally; the per-WebView third-party setting only exists from API
        // 21, hence the version check.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);

        // Closes content dialog
        closeButton.setOnClickListener(v -> dialog.dismiss());

        // Adds webView button action listener
        WebActionBridge.ActionCallback callback = new WebActionBridge.ActionCallback() {
            @Override
            public void onCreated(boolean hasActionPassed, String shareId) {
                // A creation counts only when the reported id equals the task object id.
                String tweetPostId = task.getmObjectId();

                if (hasActionPassed && shareId.equals(tweetPostId)) {
                    dialog.dismiss();
                    TaskActionHelper.this.submitShareId(task, tweetPostId);
                }
            }

            @Override
            public void onRetweeted(boolean hasActionPassed, String shareId) {
                // A retweet needs a non-null reported id, but the submitted share id is the task
                // object id, not the reported one.
                if (hasActionPassed && shareId != null) {
                    dialog.dismiss();
                    TaskActionHelper.this.submitShareId(task, task.getmObjectId());
                }
            }

            @Override
            public void onLiked() {
                // Likes are accepted with no check; each accepted action closes the dialog before
                // submitting.
                dialog.dismiss();
                TaskActionHelper.this.submitShareId(task, task.getmObjectId());
            }

            @Override
            public void onUpdated(boolean finalStatus) {
                String tweetPostId = task.getmObjectId();

                if (finalStatus) {
                    dialog.dismiss();
                    TaskActionHelper.this.submitShareId(task, tweetPostId);
                }
            }
        };

        // Registered under the name the injected scripts call, before the first loadUrl; the
        // bridge is given the task type and the callback above.
        contentWebView.addJavascriptInterface(new WebActionBridge(task.getType(), callback), "ajaxHandler");
        contentWebView.loadUrl(finalUrl);
        activity.showDialog(dialog);
    }

    /**
     * Builds, without showing, a dialog that loads the server preview of task contentId with the
     * login token, shows the channel's icon and name, and sends any link the user follows to an
     * external app.
     */
    public AlertDialog createPreviewDialog(final BaseActivity activity, final String channel, final String action, final Long contentId) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.task_preview_web_content, null);

        final WebView contentWebView = promptsView.findViewById(R.id.wv_content);
        TextView networkText = promptsView.findViewById(R.id.txt_social);
        ImageView networkImage = promptsView.findViewById(R.id.img_social);
        ImageView imgClose = promptsView.findViewById(R.id.img_close);
        final View loadingLayout = promptsView.findViewById(R.id.loading);

        // Unknown channels keep the layout's default icon and text.
        switch (channel) {
            case "facebook":
                networkImage.setImageResource(R.drawable.item_facebook);
                networkText.setText(activity.getString(R.string.channel_facebook));
                break;

            case "twitter":
                networkImage.setImageResource(R.drawable.item_twitter);
                networkText.setText(activity.getString(R.string.channel_twitter));
                break;

            case "instagram":
                networkImage.setImageResource(R.drawable.item_instagram);
                networkText.setText(activity.getString(R.string.channel_instagram));
                break;

            case "linkedin":
                networkImage.setImageResource(R.drawable.item_linkedin);
                networkText.setText(activity.getString(R.string.channel_linkedin));
                break;

            case "whatsapp":
                networkImage.setImageResource(R.drawable.item_whatsapp);
                networkText.setText(activity.getString(R.string.channel_whatsapp));
                break;

            case "youtube":
                networkImage.setImageResource(R.drawable.item_youtube);
                networkText.setText(activity.getString(R.string.channel_youtube));
                break;

            case "vimeo":
                networkImage.setImageResource(R.drawable.item_vimeo);
                networkText.setText(activity.getString(R.string.channel_vimeo));
                break;
        }

        // Resizes the preview for video content
        if ("youtube".equals(channel) || (("facebook".equals(channel) || "linkedin".equals(channel)) && "watch".equals(action))) {
            // YouTube previews, and Facebook or LinkedIn watch previews, get 400 dp of height;
            // this holds only until the first page finishes, because onPageFinished replaces the
            // layout params with MATCH_PARENT.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentWebView.getLayoutParams();
            params.height = DpUtils.dpToPx(400);
        }

        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as Talkative; onPageFinished calls reloadPreview with the first
        // iframe's src on share previews.
        contentWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reloadPreview(final String url) {
                if (url == null) {
                    return;
                }
                // Only http and https URLs are loaded, so javascript:, file: or any other scheme
                // handed in by the page is ignored.
                String scheme = Uri.parse(url).getScheme();
                if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                    return;
                }
                if(!activity.isFinishing()) {
                    // JavaScript interface methods run on a WebView background thread, so the load
                    // is posted to the UI thread, and skipped once the activity is finishing.
                    activity.runOnUiThread(() -> contentWebView.loadUrl(url));
                }
            }
        }, "Talkative");

        contentWebView.setBackgroundColor(activity.getResources().getColor(R.color.background));
        contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the user follows inside the preview opens in an external app, and
                // returning true keeps the WebView on its page; the loadUrl calls of this dialog
                // do not pass through here.
                if(!activity.isFinishing()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                contentWebView.setVisibility(View.VISIBLE);
                // The WebView becomes visible and fills its parent once a page has finished
                // loading.
                contentWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // For share previews the WebView then loads the first iframe's src directly
                // through reloadPreview; if the page has no iframe the script throws and no reload
                // happens.
                if(action.equals("share"))
                    view.loadUrl("javascript:Talkative.reloadPreview(document.querySelectorAll(\"iframe\")[0].src)");

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hides the WebView while loading so partly rendered pages are not shown.
                loadingLayout.setVisibility(View.VISIBLE);
                contentWebView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }
        });

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);

        Login login = MobifyApplication.getInstance().getLogin();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog dialog = alertDialogBuilder.create();

        // The preview loads only with a stored login, sending its token as the Authorization
        // header; e.g. contentId 42 requests the centurion_url base followed by
        // v1/tasks/42/preview/. Without a login nothing loads and the loading view stays.
        if(login != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", login.getToken());
            contentWebView.loadUrl(String.format(Locale.getDefault(), "%sv1/tasks/%d/preview/", activity.getString(R.string.centurion_url), contentId), headers);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns, without showing, a cancelable dialog whose back-to-tasks button only dismisses it.
     */
    public AlertDialog createErrorDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptsView = li.inflate(R.layout.task_dialog_error, null);

        Button okBtn = promptsView.findViewById(R.id.btn_back_to_tasks);

        dialog.setCancelable(true);
        dialog.setView(promptsView);

        final AlertDialog createdDialog = dialog.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
            }
        });

        return createdDialog;
    }

    /**
     * Close and cancel buttons call dismiss, which does not fire the cancel listener, so
     * listener.onCancel runs only when the dialog is cancelled by back press or outside touch. OK
     * dismisses first and then calls onConfirm.
     */
    public AlertDialog createPendingDialog(Context context, final PendingTaskListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.dialog_task_pending, null);

        View imageClose = promptsView.findViewById(R.id.img_close);
        Button okBtn = promptsView.findViewById(R.id.btn_ok);
        Button cancelBtn = promptsView.findViewById(R.id.btn_cancel);

        dialog.setCancelable(true);
        dialog.setView(promptsView);

        final AlertDialog createdDialog = dialog.create();
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
            }
        };

        createdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        imageClose.setOnClickListener(cancelListener);
        cancelBtn.setOnClickListener(cancelListener);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
                listener.onConfirm();
            }
        });

        return createdDialog;
    }

    /**
     * Unlike createPendingDialog, the close icon calls cancel, so it also reaches
     * listener.onCancel; OK dismisses and passes the checkbox state to onConfirm.
     */
    public AlertDialog createExternalDialog(Context context, final ExternalTaskListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.dialog_task_external, null);

        View imageClose = promptsView.findViewById(R.id.img_close);

        dialog.setCancelable(true);
        dialog.setView(promptsView);

        final AlertDialog createdDialog = dialog.create();
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.cancel();
            }
        });

        createdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        Button okBtn = promptsView.findViewById(R.id.btn_ok);
        final Checkbox optionCheckbox = promptsView.findViewById(R.id.check_option);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
                listener.onConfirm(optionCheckbox.isChecked());
            }
        });

        return createdDialog;
    }

    /**
     * Builds, without showing, the success dialog from the values passed in;
     * createTaskSuccessDialog fills the same layout from a Task.
     */
    public AlertDialog createSuccessDialog(Context context,
                                           Login login,
                                           Organization organization,
                                           long taskId,
                                           String score,
                                           String media,
                                           String actionTitle,
                                           String typeTitle,
                                           String totalContentScore,
                                           String totalScore,
                                           String rankingTotalScore,
                                           String rankingPosition,
                                           Long bonusPoints,
                                           Long bonusPercent,
                                           String rewardToRescue,
                                           boolean hasThunderclap,
                                           Long actionsToRescue,
                                           String reward) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptsView = li.inflate(R.layout.task_dialog_success, null);

        LinearLayout rankingScoreLayout = promptsView.findViewById(R.id.layout_ranking_points);
        TextView txtActionLabel = promptsView.findViewById(R.id.txt_channel);
        // actionTitle must be non-null; it is upper-cased into task_success_channel.
        txtActionLabel.setText(String.format(context.getString(R.string.task_success_channel), actionTitle.toUpperCase()));
        txtActionLabel.setVisibility(View.VISIBLE);

        View contentScoreLayout = promptsView.findViewById(R.id.layout_content_score);
        View totalScoreLayout = promptsView.findViewById(R.id.layout_total_points);

        // totalContentScore must be an integer string, otherwise Integer.valueOf throws
        // NumberFormatException; the int widens to long and drives the score, ranking and reward
        // sections below.
        long finalScore = Integer.valueOf(totalContentScore);
        // The score section is shown only when the organization has the points module enabled;
        // without it the content-score layout is hidden whatever the score.
        if(organization != null && organization.getOrganizationSettings() != null && organization.getOrganizationSettings().getModulePoints()) {
            View successScoreLayout = promptsView.findViewById(R.id.layout_score);
            View failedScoreLayout = promptsView.findViewById(R.id.layout_no_score);
            contentScoreLayout.setVisibility(View.VISIBLE);

            TextView totalPointsText = promptsView.findViewById(R.id.txt_total_points);
            totalPointsText.setText(String.format(context.getString(R.string.new_score_short), organization.getPoints()));

            if (finalScore > 0) {
                // applyBonus runs first and returns the bonus to add; applyThunderclap then sums
                // and doubles, e.g. score 10 with bonus 5 and thunderclap gives (10 + 5) * 2 = 30,
                // or 15 without thunderclap.
                long totalPoints = applyThunderclap(promptsView, finalScore,
                        applyBonus(promptsView, finalScore, bonusPoints, bonusPercent), hasThunderclap);

                successScoreLayout.setVisibility(View.VISIBLE);
                failedScoreLayout.setVisibility(View.GONE);

                TextView scoreText = promptsView.findViewById(R.id.txt_points);
                scoreText.setText(String.format(context.getString(R.string.new_score_short), totalPoints));
            } else {
                successScoreLayout.setVisibility(View.GONE);
                failedScoreLayout.setVisibility(View.VISIBLE);
            }
        }else {
            contentScoreLayout.setVisibility(View.GONE);
        }

        // Only exactly zero hides the total layout; a negative score keeps it visible while the
        // no-score layout shows.
        if(finalScore == 0)
            totalScoreLayout.setVisibility(View.GONE);

        if (finalScore > 0 && rankingPosition != null && !rankingPosition.isEmpty()) {
            long organizationId = organization != null ? organization.getId() : 0L;
            // Looks up the opened ranking of the organization, with id 0 when there is no
            // organization; only the first match is used.
            List<Ranking> rankingList = SugarRecord.find(Ranking.class, "m_organization = ? and m_status = ?", String.valueOf(organizationId), "opened");
            if (!rankingList.isEmpty()) {
                List<RankingAccount> rankingAccountList = SugarRecord.find(RankingAccount.class, "m_ranking = ?", String.valueOf(rankingList.get(0).getId()));
                rankingScoreLayout.setVisibility(View.VISIBLE);

                TextView txtRankingPoints = promptsView.findViewById(R.id.txt_ranking_points);
                // rankingTotalScore must parse as an int. The position text prefers the first
                // stored RankingAccount of that ranking and falls back to the rankingPosition
                // string as given.
                txtRankingPoints.setText(String.format(context.getString(R.string.new_score_short), Integer.parseInt(rankingTotalScore)));

                TextView txtRankingPosition = promptsView.findViewById(R.id.txt_label_ranking);
                if (!rankingAccountList.isEmpty()) {
                    RankingAccount account = rankingAccountList.get(0);
                    txtRankingPosition.setText(String.format(context.getString(R.string.label_ranking_position), String.valueOf(account.getPosition())));
                } else {
                    txtRankingPosition.setText(rankingPosition);
                }
            }
        }

        CircleImageView iconAccount = promptsView.findViewById(R.id.icon_avatar);
        CircleImageView iconOrganization = promptsView.findViewById(R.id.icon_organization);
        CircleImageView iconScoreOrganization = promptsView.findViewById(R.id.icon_organization_score);

        // login must be non-null with an account and profile; item_user shows while the avatar
        // loads and if it fails.
        com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(context).load(login.getAccount().getProfile().getAvatar());
        builder.error(R.drawable.item_user);
        builder.placeholder(R.drawable.item_user);
        builder.into(iconAccount);

        // Both organization icons load the same avatar; without an organization they keep their
        // layout defaults.
        if(organization != null) {
            com.squareup.picasso.RequestCreator builderOrg = com.squareup.picasso.Picasso.with(context).load(organization.getAvatar());
            builderOrg.error(R.drawable.item_talkative);
            builderOrg.placeholder(R.drawable.item_talkative);
            builderOrg.into(iconOrganization);

            com.squareup.picasso.RequestCreator builderScoreOrg = com.squareup.picasso.Picasso.with(context).load(organization.getAvatar());
            builderScoreOrg.error(R.drawable.item_talkative);
            builderScoreOrg.placeholder(R.drawable.item_talkative);
            builderScoreOrg.into(iconScoreOrganization);
        }

        Button okButton = promptsView.findViewById(R.id.btn_back_to_tasks);
        dialog.setCancelable(true);
        dialog.setView(promptsView);
        final AlertDialog createdDialog = dialog.create();
        okButton.setOnClickListener(v -> createdDialog.dismiss());

        // A positive count of unlocked actions replaces the OK button with see and back buttons;
        // null or zero keep the plain OK button.
        if(actionsToRescue != null) {
            if (actionsToRescue > 0) {
                okButton.setVisibility(View.GONE);

                View unlockedActionsLayout = promptsView.findViewById(R.id.layout_unlocked_actions);
                TextView txtActionsDesc = promptsView.findViewById(R.id.txt_actions_label);

                TextView txtUnlockedActions = promptsView.findViewById(R.id.txt_unlocked_actions);
                Button btnSeeActions = promptsView.findViewById(R.id.btn_view_unlocked_actions);
                Button btnBack = promptsView.findViewById(R.id.btn_no_view_unlocked_actions);

                btnSeeActions.setOnClickListener(view -> {

                    // With timeline listeners registered the tag, e.g. #t57 for task 57, is sent
                    // to them; otherwise it is stored as filterByTag in LoginPersistence and
                    // MainActivity is started with NEW_TASK and CLEAR_TASK.
                    if (EventDispatcher.getInstance().hasTimelineListeners()) {
                        EventDispatcher.getInstance().notifyTimelineChanged(String.format(Locale.getDefault(), "#t%d", taskId));
                    } else {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("filterByTag", String.format(Locale.getDefault(), "#t%d", taskId)).apply();

                        Intent i = new Intent(context, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    }

                    createdDialog.dismiss();
                });

                btnBack.setOnClickListener(view -> createdDialog.dismiss());

                unlockedActionsLayout.setVisibility(View.VISIBLE);
                txtUnlockedActions.setText(String.valueOf(actionsToRescue));
                // Singular label for exactly one action, plural above one.
                txtActionsDesc.setText(actionsToRescue > 1 ? R.string.actions : R.string.action);
            }
        }

        // The reward section appears for any non-empty reward, with or without points.
        if(StringUtils.isNotEmpty(reward)) {
            View rewardLayout = promptsView.findViewById(R.id.layout_reward);
            TextView txtReward = promptsView.findViewById(R.id.txt_reward);
            TextView txtMessage = promptsView.findViewById(R.id.txt_congrats);
            ImageView imgReward = promptsView.findViewById(R.id.img_coin);
            rewardLayout.setVisibility(View.VISIBLE);
            txtReward.setText(reward);

            // Without points the no-score layout and separator are hidden so only the reward
            // message and icon remain.
            if(finalScore > 0){
                txtMessage.setText(R.string.task_success_with_reward);
                imgReward.setImageResource(R.drawable.ic_badge_reward);
            } else {
                View failedLayout = promptsView.findViewById(R.id.layout_no_score);
                View imgSeparator = promptsView.findViewById(R.id.img_reward_separator);
                failedLayout.setVisibility(View.GONE);
                imgSeparator.setVisibility(View.GONE);
                txtMessage.setText(R.string.task_success_only_reward);
                imgReward.setImageResource(R.drawable.ic_reward);
            }
        }

        return createdDialog;
    }

    /** Creates the dialog for a task with a pending error, offering a retry while the task is active. */
    public AlertDialog createPendingErrorDialog(Context context,
                                                Organization organization,
                                                final long taskId,
                                                String message,
                                                String status,
                                                String channel,
                                                String type,
                                                String title,
                                                String subtitle,
                                                String link,
                                                String date) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptsView = li.inflate(R.layout.task_dialog_pending_error, null);

        dialog.setCancelable(true);
        dialog.setView(promptsView);
        final AlertDialog createdDialog = dialog.create();

        String networkName;
        // channel must be non-null, as the String switch and the equals calls below throw
        // otherwise. Known channels get a display name; others are shown as given, e.g. youtube
        // stays youtube.
        switch (channel) {
            case "facebook":
                networkName = "Facebook";
                break;
            case "twitter":
                networkName = "Twitter";
                break;
            case "instagram":
                networkName = "Instagram";
                break;
            case "linkedin":
                networkName = "LinkedIn";
                break;
            default:
                networkName = channel;
                break;
        }

        TextView txtDescription = promptsView.findViewById(R.id.txt_description);
        // type must be non-null too. Check-in errors show the message alone; other errors format
        // it with the network name into pending_task_error_description.
        if (channel.equals("publishing") && type.equals("checkin")) {
            txtDescription.setText(message);
        } else {
            txtDescription.setText(String.format(context.getString(R.string.pending_task_error_description), message, networkName));
        }

        TextView txtQuestion = promptsView.findViewById(R.id.txt_question);
        Button okBtn = promptsView.findViewById(R.id.btn_ok);
        Button cancelBtn = promptsView.findViewById(R.id.btn_cancel);

        // Only an active status offers a retry, which asks TaskManager to retry taskId and closes
        // the dialog; other statuses show a single close button, with checkin_incorrect_location
        // text for check-ins.
        if ("active".equals(status)) {
            txtQuestion.setText(R.string.pending_task_error_question);
            txtQuestion.setTextColor(context.getResources().getColor(R.color.greenTalkative));
            okBtn.setText(R.string.pending_task_error_ok);
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskManager.getInstance().retryTask(taskId);
                    createdDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createdDialog.dismiss();
                }
            });
        } else {
            if (channel.equals("publishing") && type.equals("checkin")) {
                txtQuestion.setText(R.string.checkin_incorrect_location);
            } else {
                txtQuestion.setText(R.string.pending_task_error_no_question);
            }
            txtQuestion.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            okBtn.setText(R.string.pending_task_error_no_ok);
            cancelBtn.setVisibility(View.GONE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createdDialog.dismiss();
                }
            });
        }

        return createdDialog;
    }

    /**
     * Builds the same success layout as createSuccessDialog, taking the organization by the task's
     * organization id and the points, bonus, thunderclap flag, children count and reward from the
     * task.
     */
    public AlertDialog createTaskSuccessDialog(Context context, Login login, Task task) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptsView = li.inflate(R.layout.task_dialog_success, null);

        Organization organization = SugarRecord.findById(Organization.class, task.getOrganization());
        LinearLayout rankingScoreLayout = promptsView.findViewById(R.id.layout_ranking_points);
        View contentScoreLayout = promptsView.findViewById(R.id.layout_content_score);
        View totalScoreLayout = promptsView.findViewById(R.id.layout_total_points);

        // A null score takes the same paths as zero: the no-score layout when points are enabled,
        // a hidden total and no ranking block.
        Long score = task.getWololoPoints();
        if(organization != null && organization.getOrganizationSettings() != null && organization.getOrganizationSettings().getModulePoints()) {
            View successScoreLayout = promptsView.findViewById(R.id.layout_score);
            View failedScoreLayout = promptsView.findViewById(R.id.layout_no_score);
            contentScoreLayout.setVisibility(View.VISIBLE);

            TextView totalPointsText = promptsView.findViewById(R.id.txt_total_points);
            totalPointsText.setText(String.format(context.getString(R.string.new_score_short), organization.getPoints()));

            if (score != null && score > 0) {
                // Same calculation as createSuccessDialog, e.g. 20 points with bonus 10 and a
                // thunderclap task show 60.
                long finalScore = applyThunderclap(promptsView, score,
                        applyBonus(promptsView, score, task.getBonus(), task.getBonusPercent()),
                        task.isMeCreateThunderclapWololo());

                successScoreLayout.setVisibility(View.VISIBLE);
                failedScoreLayout.setVisibility(View.GONE);

                TextView scoreText = promptsView.findViewById(R.id.txt_points);
                scoreText.setText(String.format(context.getString(R.string.new_score_short), finalScore));

            } else {
                successScoreLayout.setVisibility(View.GONE);
                failedScoreLayout.setVisibility(View.VISIBLE);
            }
        }else {
            contentScoreLayout.setVisibility(View.GONE);
        }

        if(score == null || score == 0)
            totalScoreLayout.setVisibility(View.GONE);

        if (score != null && score > 0) {

            long organizationId = organization != null ? organization.getId() : 0L;
            List<Ranking> rankingList = SugarRecord.find(Ranking.class, "m_organization = ? and m_status = ?", String.valueOf(organizationId), "opened");
            if (!rankingList.isEmpty()) {
                List<RankingAccount> rankingAccountList = SugarRecord.find(RankingAccount.class, "m_ranking = ?", String.valueOf(rankingList.get(0).getId()));

                // Unlike createSuccessDialog, the ranking block appears only when an account row
                // exists, and both points and position come from that row.
                if (!rankingAccountList.isEmpty()) {
                    RankingAccount account = rankingAccountList.get(0);
                    rankingScoreLayout.setVisibility(View.VISIBLE);

                    TextView txtRankingPoints = promptsView.findViewById(R.id.txt_ranking_points);
                    txtRankingPoints.setText(String.format(context.getString(R.string.new_score_short), account.getPoints()));

                    TextView txtRankingPosition = promptsView.findViewById(R.id.txt_label_ranking);
                    txtRankingPosition.setText(String.format(context.getString(R.string.label_ranking_position), String.valueOf(account.getPosition())));
                }
            }
        }

        CircleImageView iconAccount = promptsView.findViewById(R.id.icon_avatar);
        CircleImageView iconOrganization = promptsView.findViewById(R.id.icon_organization);
        CircleImageView iconScoreOrganization = promptsView.findViewById(R.id.icon_organization_score);

        com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(context).load(login.getAccount().getProfile().getAvatar());
        builder.error(R.drawable.item_user);
        builder.placeholder(R.drawable.item_user);
        builder.into(iconAccount);

        if(organization != null) {
            com.squareup.picasso.RequestCreator builderOrg = com.squareup.picasso.Picasso.with(context).load(organization.getAvatar());
            builderOrg.error(R.drawable.item_talkative);
            builderOrg.placeholder(R.drawable.item_talkative);
            builderOrg.into(iconOrganization);

            com.squareup.picasso.RequestCreator builderScoreOrg = com.squareup.picasso.Picasso.with(context).load(organization.getAvatar());
            builderScoreOrg.error(R.drawable.item_talkative);
            builderScoreOrg.placeholder(R.drawable.item_talkative);
            builderScoreOrg.into(iconScoreOrganization);
        }

        Button okButton = promptsView.findViewById(R.id.btn_back_to_tasks);
        dialog.setCancelable(true);
        dialog.setView(promptsView);

        final AlertDialog createdDialog = dialog.create();

        okButton.setOnClickListener(v -> createdDialog.dismiss());

        // A null or zero children count keeps the plain OK button.
        if(task.getChildrenCount() != null) {
            if (task.getChildrenCount() > 0) {
                okButton.setVisibility(View.GONE);

                View unlockedActionsLayout = promptsView.findViewById(R.id.layout_unlocked_actions);
                TextView txtActionsDesc = promptsView.findViewById(R.id.txt_actions_label);

                TextView txtUnlockedActions = promptsView.findViewById(R.id.txt_unlocked_actions);
                Button btnSeeActions = promptsView.findViewById(R.id.btn_view_unlocked_actions);
                Button btnBack = promptsView.findViewById(R.id.btn_no_view_unlocked_actions);

                btnSeeActions.setOnClickListener(view -> {

                    if (EventDispatcher.getInstance().hasTimelineListeners()) {
                        // The tag is built from the task id, e.g. #t57 for task 57, and used the
                        // same two ways as in createSuccessDialog.
                        EventDispatcher.getInstance().notifyTimelineChanged(String.format(Locale.getDefault(), "#t%d", task.getId()));
                    } else {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("filterByTag", String.format(Locale.getDefault(), "#t%d", task.getId())).apply();

                        Intent i = new Intent(context, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    }

                    createdDialog.dismiss();
                });

                btnBack.setOnClickListener(view -> createdDialog.dismiss());

                unlockedActionsLayout.setVisibility(View.VISIBLE);
                txtUnlockedActions.setText(String.valueOf(task.getChildrenCount()));
                txtActionsDesc.setText(task.getChildrenCount() > 1 ? R.string.actions : R.string.action);
            }
        }

        if(StringUtils.isNotEmpty(task.getWololoReward())) {
            View rewardLayout = promptsView.findViewById(R.id.layout_reward);
            TextView txtReward = promptsView.findViewById(R.id.txt_reward);
            TextView txtMessage = promptsView.findViewById(R.id.txt_congrats);
            ImageView imgReward = promptsView.findViewById(R.id.img_coin);
            rewardLayout.setVisibility(View.VISIBLE);
            txtReward.setText(task.getWololoReward());

            if(score != null && score > 0){
                txtMessage.setText(R.string.task_success_with_reward);
                imgReward.setImageResource(R.drawable.ic_badge_reward);
            } else {
                View failedLayout = promptsView.findViewById(R.id.layout_no_score);
                View imgSeparator = promptsView.findViewById(R.id.img_reward_separator);
                failedLayout.setVisibility(View.GONE);
                imgSeparator.setVisibility(View.GONE);
                txtMessage.setText(R.string.task_success_only_reward);
                imgReward.setImageResource(R.drawable.ic_reward);
            }
        }

        return createdDialog;
    }

    /** Shows the bonus details and returns the bonus points to add, or 0 when there is no bonus. */
    private long applyBonus(View promptsView, long currentScore, Long bonusScore, Long bonusPercent) {
        // A null, zero or negative bonus leaves the bonus views hidden and returns 0; a positive
        // bonus shows the base score, bonus points and percent and returns the bonus, e.g. 5 for a
        // bonus of 5. bonusPercent is displayed only, never added.
        long appliedBonus = 0L;
        if (bonusScore != null && bonusScore > 0) {
            promptsView.findViewById(R.id.img_bonus_separator).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.layout_ranking_points1).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.layout_ranking_points2).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.layout_content_bonus).setVisibility(View.VISIBLE);

            TextView txtScore = promptsView.findViewById(R.id.txt_points_thunderbolt);
            txtScore.setText(String.format(promptsView.getContext().getString(R.string.new_score_short), currentScore));

            TextView txtBonusPoints = promptsView.findViewById(R.id.txt_bonus_points);
            txtBonusPoints.setText(String.format(promptsView.getContext().getString(R.string.new_score_short), bonusScore));

            TextView txtBonusPercent = promptsView.findViewById(R.id.txt_bonus_percent);
            txtBonusPercent.setText(String.format(promptsView.getContext().getString(R.string.bonus_percent), String.valueOf(bonusPercent)));

            appliedBonus = bonusScore;
        }

        return appliedBonus;
    }

    /** Adds the bonus to the score and doubles the total for thunderclap tasks. */
    private long applyThunderclap(View promptsView, long currentScore, long bonusScore, boolean hasThunderclap) {
        // bonusScore is the value returned by applyBonus. With thunderclap the combined total
        // doubles; the thunderbolt text shows the base score, as applyBonus also sets, so both
        // agree when both apply.
        long totalScore = bonusScore + currentScore;
        if(hasThunderclap) {
            promptsView.findViewById(R.id.layout_thunderclap).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.img_bonus_separator).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.layout_ranking_points1).setVisibility(View.VISIBLE);
            totalScore = totalScore * 2L;
            TextView txtScore = promptsView.findViewById(R.id.txt_points_thunderbolt);
            txtScore.setText(String.format(promptsView.getContext().getString(R.string.new_score_short), currentScore));
        }

        return totalScore;
    }

    /**
     * Builds, without showing, a themed badge dialog; images load only for non-empty URLs, a
     * missing organization or title shows ---, and an empty level or subtitle hides the related
     * views.
     */
    public AlertDialog createBadgeDialog(Context context, Organization organization, String name, String title, String level, String subtitle, String imageUrl) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialog);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptsView = li.inflate(R.layout.badge_dialog, null);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(promptsView);

        ImageView icon = promptsView.findViewById(R.id.img_badge);
        ImageView organizationIcon = promptsView.findViewById(R.id.img_organization);
        TextView txtOrganization = promptsView.findViewById(R.id.txt_organization);
        TextView txtTitle = promptsView.findViewById(R.id.txt_badge_title);
        TextView txtLevel = promptsView.findViewById(R.id.txt_badge_level);
        TextView txtDescription = promptsView.findViewById(R.id.txt_badge_description);
        TextView txtSubtitle = promptsView.findViewById(R.id.txt_badge_actions);
        Button okBtn = promptsView.findViewById(R.id.btn_ok);

        if (imageUrl != null && !imageUrl.isEmpty()) {
            com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(context).load(imageUrl);
            builder.error(R.color.textLightGrey);
            builder.placeholder(R.color.textLightGrey);
            builder.into(icon);
        }

        if (organization != null && organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(context).load(organization.getAvatar());
            builder.error(R.color.textLightGrey);
            builder.placeholder(R.color.textLightGrey);
            builder.into(organizationIcon);
        }

        txtOrganization.setText(organization != null ? organization.getName() : "---");
        txtTitle.setText(title != null ? title : "---");
        if(level != null && !level.isEmpty())
            txtLevel.setText(String.format(context.getString(R.string.level_fmt), level));
        else
            txtLevel.setVisibility(View.GONE);

        if(subtitle != null && !subtitle.isEmpty())
            txtSubtitle.setText(subtitle);
        else {
            txtDescription.setVisibility(View.GONE);
            txtSubtitle.setVisibility(View.GONE);
        }

        final AlertDialog createdDialog = dialogBuilder.create();
        // getWindow returns the window once create has run; the blur flag is set before the dialog
        // is shown.
        createdDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
            }
        });

        return createdDialog;
    }

    /** Reports the progress and result of a task request. */
    public class TaskRequestCallback implements AccountManager.ActionCallback, SettingsUpdater.SettingsCallback {

        /**
         * The task every event and delayed-row deletion refers to; as an inner class each instance
         * also holds the enclosing helper.
         */
        Task task;

        TaskRequestCallback(Task task) {
            this.task = task;
        }

        @Override
        public void onSuccess() {
            // Delayed entries for the task are deleted before the sync chain starts: organizations
            // reload, then SyncCallback syncs the account, then SyncDoneCallback runs
            // SyncDoneTask.
            SugarRecord.deleteAll(DelayedTask.class, "m_task_id = ?", String.valueOf(task.getId()));
            OrganizationController.getInstance().loadOrganizations(new SyncCallback(this));
        }

        @Override
        public void onError() {
            // The no-argument variant shares the handling below with a null message.
            onError(null);
        }

        @Override
        public void onError(String errorMessage) {
            // Errors report the task as unassigned with the message, then as completed.
            EventDispatcher.getInstance().notifyTaskUnassigned(errorMessage, task);
            EventDispatcher.getInstance().notifyTaskCompleted(task);
        }

        @Override
        public void onFinished() {
            // Not used
        }

        public void finishWithMessage(String message) {
            // Mirrors onError with the assigned event in place of unassigned, followed by
            // completed.
            EventDispatcher.getInstance().notifyTaskAssigned(message, task);
            EventDispatcher.getInstance().notifyTaskCompleted(task);
        }

        @Override
        public void onStart() {
            // The social login path in submitFormData calls this before each login starts.
            EventDispatcher.getInstance().notifyTaskCreated(task);
        }
    }

    /** Receives the results of external task actions. */
    public interface TaskResultHandler {
        void showError(String errorMessage);
        /**
         * Used for the not-finished and not-watched alerts of handleActivityResult.
         */
        void showAlert(String title, String description);
        /**
         * Called by handleShareError for publishing check-in tasks.
         */
        void showCheckinError(Task checkinTask);
        /**
         * Called for request code 750 with the task whose URL was opened.
         */
        void onTaskOpened(Task taskUrl);
        void showGenericError();
    }

    /** Callback for the pending task dialog. */
    public interface PendingTaskListener {
        /**
         * Called after the dialog has been dismissed by the OK button.
         */
        void onConfirm();
        void onCancel();
    }

    /** Callback for the external task dialog. */
    public interface ExternalTaskListener {
        /**
         * The value is the state of the dialog's option checkbox when OK was pressed.
         */
        void onConfirm(boolean confirmed);
        void onCancel();
    }

    /** Callback for the share task. */
    public interface ShareCallback {
        /**
         * Receives the post id from the Facebook share result.
         */
        void onSuccess(String sharedPostId);
        void onCancel();
        /**
         * Reported when neither the content nor the link fallback can be shown, or when the share
         * fails with any other error.
         */
        void onError();
    }

    public interface CoordinatesListener {
        void onLocation(double latitude, double longitude);
    }

    /**
     * Passed to the listener-based image and movie download tasks.
     */
    public interface MediaTaskListener {
        void onResult(Task task, String errorMessage);
        void onComplete();
    }

    /** Creates the dialog asking the user to connect the given network. */
    public AlertDialog createConnectDialog(final BaseActivity activity, final Login login, @DrawableRes int accountIcon, final String networkName, final SocialLoginManager.LoginCallback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater li = LayoutInflater.from(activity);

        View promptsView = li.inflate(R.layout.task_dialog_connect, null);

        CircleImageView imageAvatar = promptsView.findViewById(R.id.img_avatar);
        // login must be non-null with an account and profile to load the avatar; no placeholder is
        // set here.
        com.squareup.picasso.RequestCreator myPic = com.squareup.picasso.Picasso.with(activity).load(login.getAccount().getProfile().getAvatar());
        myPic.into(imageAvatar);

        ImageView icon = promptsView.findViewById(R.id.img_network);
        icon.setImageResource(accountIcon);

        TextView textView = promptsView.findViewById(R.id.txt_network);
        // The network name is inserted into the to_perform_task_need_connect text as given.
        textView.setText(activity.getString(R.string.to_perform_task_need_connect, networkName));

        Button connectBtn = promptsView.findViewById(R.id.btn_connect);

        dialog.setCancelable(true);
        dialog.setView(promptsView);

        final AlertDialog createdDialog = dialog.create();
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
                // networkName must match one of the four display names exactly, e.g. LinkedIn, not
                // linkedin; any other value only dismisses the dialog. The Facebook login uses the
                // shared callbackManager, so its result depends on handleActivityResult.
                switch (networkName) {
                    case "Facebook":
                        SocialLoginManager.getInstance().loginWithFacebook(activity, login, callbackManager, callback);
                        break;
                    case "Twitter":
                        SocialLoginManager.getInstance().loginWithTwitter(activity, login, callback);
                        break;
                    case "Instagram":
                        SocialLoginManager.getInstance().loginWithInstagram(activity, login, callback);
                        break;
                    case "LinkedIn":
                        SocialLoginManager.getInstance().loginWithLinkedin(activity, login, callback);
                        break;
                }
            }
        });

        return createdDialog;
    }
}
