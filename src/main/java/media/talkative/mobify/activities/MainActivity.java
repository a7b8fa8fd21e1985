/*
 * Builds the bottom navigation once, swaps the content fragment on each tab choice, and implements
 * the timeline, task, badge and data listener interfaces, so the whole task flow runs through this
 * activity. Push extras arrive in the launch intent or through onNewIntent and are routed by
 * readExtras. Live pushes arrive through the EventDispatcher listeners that onCreate registers and
 * onDestroy removes. manualTask is the shared state: it is set before a task action hands off
 * elsewhere, and it goes back to TaskActionHelper in onActivityResult.
 */
package media.talkative.mobify.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import app.api.sync.AlertSync;
import app.api.sync.DeepLinkHandler;
import app.api.sync.OrganizationController;
import app.api.sync.TaskManager;
import app.badge.events.BadgeListener;
import app.events.EventDispatcher;
import app.organization.fragment.NoOrganizationFragment;
import app.organization.fragment.OrganizationListFragment;
import app.task.events.TaskListListener;
import app.timeline.TimelineFragment;
import app.ui.navigation.NavigationFragment;
import app.ui.navigation.NavigationItem;
import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseNavigationCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountAlert;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationSettings;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.services.MyFirebaseInstanceIDService;
import media.talkative.mobify.utilities.NavigationMenu;
import media.talkative.mobify.utilities.SocialLoginManager;
import media.talkative.mobify.utilities.TaskActionHelper;
import media.talkative.mobify.views.player.FacebookPlayerActivity;
import screens.ScreenListener;

/**
 * The home screen: the timeline (or the no-organization page), up to two menu sections as tabs and
 * the navigation menu. It performs the task actions the timeline cards ask for and shows the task
 * and badge results that pushes bring while it is open, and the account's alerts where the
 * organization has them.
 */
public class MainActivity extends BaseNavigationCollapsingActivity implements TimelineFragment.TimelineListener,
        OrganizationListFragment.LoadingSpinnerHost, TaskActionHelper.TaskResultHandler,
        TaskActionHelper.MediaTaskListener, BadgeListener, TaskListListener, ScreenListener {

    /**
     * Title resources of the menu items shown as tabs, in tab order. Index 0 belongs to
     * navigation_item2 and index 1 to navigation_item3. onCreate fills the list once, with at most
     * two entries.
     */
    private final List<Integer> sections = new ArrayList<>();
    private BottomNavigationView navigationView;
    /**
     * Kept in a field so the login callbacks built in requestSocialLogin can dismiss the dialog
     * they belong to.
     */
    private AlertDialog connectDialog;
    /**
     * The task whose action was last handed off to another screen or app. onActivityResult passes
     * it to TaskActionHelper.handleActivityResult, so the actions below set it before starting
     * such a hand-off.
     */
    private Task manualTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.navigation);
        // The menu order is fixed: home first, then up to two tabs, then more.
        Menu menu = navigationView.getMenu();
        menu.add(Menu.NONE, R.id.navigation_home, Menu.NONE, R.string.timeline).setIcon(R.drawable.ic_publish_dark);
        // The first two menu items that have a page of their own become tabs; NavigationFragment
        // leaves the same two out of the menu.
        int[] tabIds = {R.id.navigation_item2, R.id.navigation_item3};
        // Example: items A (no page), B, C and D (with pages) give tabs B and C. A is skipped for
        // having no page, and D because both tabs are taken. tabIds is indexed by the count before
        // the add, so the first tab gets navigation_item2 and the second navigation_item3, and the
        // size check keeps the index inside the array. createFragment here only tests for a page;
        // the fragment it makes is dropped, and a new one is built when the tab is selected.
        for (NavigationItem item : NavigationMenu.Companion.getNavigationItems()) {
            if (sections.size() < 2 && NavigationMenu.Companion.createFragment(item.getTitleRes()) != null) {
                menu.add(Menu.NONE, tabIds[sections.size()], Menu.NONE, item.getTitle()).setIcon(item.getId());
                sections.add(item.getTitleRes());
            }
        }
        menu.add(Menu.NONE, R.id.navigation_more, Menu.NONE, R.string.more).setIcon(R.drawable.ic_item_suggestions);
        // Every selection, including the one made in code below, runs through onTabSelected.
        navigationView.setOnNavigationItemSelectedListener(this::onTabSelected);

        EventDispatcher.getInstance().addPushListener(this);
        EventDispatcher.getInstance().addSessionListener(this);

        // On a fresh start, home is selected and the launch extras are handled. After recreation
        // the fragment manager restores the shown fragment and the extras are not read again, so
        // an invitation or push dialog is not repeated.
        if (savedInstanceState == null) {
            navigationView.setSelectedItemId(R.id.navigation_home);
            readExtras(getIntent().getExtras());
        }
        // Tasks are loaded and alerts synced on every creation, recreated or not.
        TaskManager.getInstance().loadTasks(false);
        syncAlerts();
        // Firebase delivers the push token while nobody is signed in, when it is dropped; now it goes to the server.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, result ->
                MyFirebaseInstanceIDService.sendTokenToServer(this, result.getToken()));
    }

    /** With the alerts module on in the user's organization (as the menu reads its modules), the alerts are synced. */
    private void syncAlerts() {
        // With null settings or the module off, neither the data listener nor the sync is started,
        // so this activity gets no data callbacks.
        OrganizationSettings settings = NavigationMenu.Companion.currentOrganizationSettings();
        if (settings != null && settings.getModuleAlerts()) {
            // The listener is added before the sync starts, so no data callback from the sync can
            // come before the listener exists.
            EventDispatcher.getInstance().addDataListener(this);
            AlertSync.Companion.getInstance().sync();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        // SHOW_PAGE "timeline" (a tag tapped in a post) brings the timeline back with the stored
        // tag filter.
        if ("timeline".equals(intent.getStringExtra("SHOW_PAGE"))) {
            navigationView.setSelectedItemId(R.id.navigation_home);
        }
        // Every new intent's extras are read, whether or not the timeline was selected above.
        readExtras(intent.getExtras());
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removePushListener(this);
        EventDispatcher.getInstance().removeSessionListener(this);
        EventDispatcher.getInstance().removeDataListener(this);
        super.onDestroy();
    }

    private boolean onTabSelected(@NonNull MenuItem item) {
        // Returning true lets the view mark the item as selected. A new fragment is built on every
        // selection, so a page starts fresh each time its tab is chosen.
        int id = item.getItemId();
        if (id == R.id.navigation_home) {
            showFragment(homeFragment());
        } else if (id == R.id.navigation_more) {
            showFragment(NavigationFragment.Companion.createFragment());
        } else {
            // Any other id is a tab: navigation_item2 maps to sections[0], and every other id maps
            // to sections[1].
            showFragment(NavigationMenu.Companion.createFragment(sections.get(id == R.id.navigation_item2 ? 0 : 1)));
        }
        return true;
    }

    private Fragment homeFragment() {
        // has_organization defaults to true, so the timeline shows unless false was stored.
        // consumeInvitation sets it back to true after a successful join.
        SharedPreferences prefs = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
        return prefs.getBoolean("has_organization", true) ? TimelineFragment.Companion.create() : NoOrganizationFragment.newInstance();
    }

    private void showFragment(Fragment fragment) {
        // commitNow applies the replacement before returning and cannot be combined with a
        // back-stack entry, so tab switches are not recorded on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /**
     * The onboarding deep link consumes its invitation; the push bundles show their result.
     */
    private void readExtras(Bundle extras) {
        // An intent without extras, such as a plain launch, changes nothing.
        if (extras == null) {
            return;
        }
        // The invitation is handled on its own, so the same bundle may also carry one of the push
        // results below. The pending deep link is cleared before the request goes out, whether or
        // not the request then succeeds.
        if (extras.getBoolean("FROM_DEEP_LINK_PARAM", false) && extras.getString("UUID_PARAM") != null) {
            DeepLinkHandler.INSTANCE.clearPendingDeepLink();
            consumeInvitation(extras.getString("UUID_PARAM"));
        }
        // At most one result is shown per bundle, in this order of priority. A bundle with both
        // badge and task_succeeded_id shows only the badge dialog.
        if (extras.containsKey("badge")) {
            onBadgeReceived(extras);
        } else if (extras.containsKey("task_succeeded_id")) {
            onTaskSucceededReceived(extras);
        } else if (extras.containsKey("task_failed_id")) {
            onTaskFailedReceived(extras);
        }
    }

    /** Accepts the invitation of the onboarding link, then reloads the organizations it joined. */
    private void consumeInvitation(String uuid) {
        // Needs a signed-in login, because its token is sent with the request.
        showLoadingSpinner();
        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface()
                .consumeInvitationRequest(MobifyApplication.getInstance().getLogin().getToken(), uuid);
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // The spinner stays up until the organizations are reloaded. Only then is
                // has_organization stored and the home page rebuilt, so the no-organization page
                // gives way to the timeline. The rebuild replaces the container whichever tab is
                // selected.
                OrganizationController.getInstance().loadOrganizations(() -> {
                    hideLoadingSpinner();
                    getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).edit().putBoolean("has_organization", true).apply();
                    showFragment(homeFragment());
                });
            }

            @Override
            public void onError(String error) {
                // On failure has_organization and the page are left as they were; the deep link
                // was already cleared in readExtras.
                hideLoadingSpinner();
                showError(getString(R.string.generic_error));
            }
        });
    }

    private Organization findOrganization(Bundle data) {
        // Bundle.getLong gives 0 when organization_id is absent, and that 0 is then looked up.
        return SugarRecord.findById(Organization.class, data.getLong("organization_id"));
    }

    /* ---- BadgeListener implemented methods ---- */

    @Override
    public void onBadgeReceived(final Bundle data) {
        // runOnUiThread lets the dispatcher call this from any thread. When readExtras calls it,
        // it is already on the UI thread, so the dialog is built at once.
        runOnUiThread(() -> showDialog(TaskActionHelper.getInstance().createBadgeDialog(this, findOrganization(data),
                data.getString("badge"), data.getString("name"), data.getString("level"), data.getString("actions"),
                data.getString("image_url"))));
    }

    @Override
    public void onTaskSucceededReceived(final Bundle data) {
        // The dialog is shown first, then the task list is reloaded with true, the same as in the
        // failure case and unlike the false used in onCreate.
        runOnUiThread(() -> {
            showDialog(TaskActionHelper.getInstance().createSuccessDialog(this, MobifyApplication.getInstance().getLogin(),
                    findOrganization(data), data.getLong("task_succeeded_id"), data.getString("task_wololo_points"),
                    data.getString("task_channel"), data.getString("task_title"), data.getString("task_type"),
                    data.getString("task_wololo_points"), data.getString("total_points"), data.getString("ranking_points"),
                    data.getString("ranking_title"), data.getLong("task_bonus"), data.getLong("task_bonus_percent"),
                    data.getString("mode"), data.getBoolean("me_create_thunderclap_wololo"), data.getLong("children_count"),
                    data.getString("task_wololo_reward")));
            TaskManager.getInstance().loadTasks(true);
        });
    }

    @Override
    public void onTaskFailedReceived(final Bundle data) {
        runOnUiThread(() -> {
            // Same shape as the success case: a dialog built from the bundle, then a task reload.
            // The last two dialog arguments are null.
            showDialog(TaskActionHelper.getInstance().createPendingErrorDialog(this, findOrganization(data),
                    data.getLong("task_failed_id"), data.getString("task_title"), data.getString("task_status"),
                    data.getString("task_channel"), data.getString("task_type"), data.getString("task_title"),
                    data.getString("task_wololo_points"), null, null));
            TaskManager.getInstance().loadTasks(true);
        });
    }

    /* ---- ScreenListener implemented methods (the alerts' sync) ---- */

    @Override
    public void onDataCleared() {
    }

    @Override
    public void onDataChanged() {
    }

    /** Every stored alert not displayed yet is shown, then marked displayed. */
    @Override
    public void onDataSaved() {
        // Scans every stored alert on each save. The displayed flag, saved right after the alert
        // is shown, makes each alert appear once across saves and restarts.
        for (AccountAlert alert : SugarRecord.listAll(AccountAlert.class)) {
            if (!alert.getDisplayed()) {
                showAlert(alert.getTitle(), alert.getDescription());
                alert.setDisplayed(true);
                alert.save();
            }
        }
    }

    @Override
    public void onDataLoaded() {
    }

    /* ---- TaskListListener implemented methods ---- */

    @Override
    public void onRefreshingChanged(boolean isRefreshing) {
        // Only the start of a refresh is acted on; false is ignored here.
        if (isRefreshing) {
            showLoadingSpinner(true);
        }
    }

    @Override
    public void onLoadFailed() {
        // Hides the spinner with the same boolean variant used in onRefreshingChanged.
        hideLoadingSpinner(true);
    }

    @Override
    public void onTasksLoaded(List<Task> tasks) {
    }

    @Override
    public void onSessionSynced() {
    }

    @Override
    public void onRetryClicked() {
    }

    /** A task loaded again for a retry opens for the user to perform it again. */
    @Override
    public void onTaskClicked(final Task task) {
        // Posted to the UI thread so callers on other threads can trigger it. A null task opens
        // nothing, since openTaskDetails checks for it.
        runOnUiThread(() -> openTaskDetails(task));
    }

    /* ---- LoadingSpinnerHost implemented methods ---- */

    @Override
    public void onLoadStarted() {
        // Lets OrganizationListFragment drive this activity's spinner while it loads.
        showLoadingSpinner();
    }

    @Override
    public void onLoadFinished() {
        hideLoadingSpinner();
    }

    /* ---- TaskResultHandler / MediaTaskListener implemented methods ---- */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TaskActionHelper sees the result first, together with manualTask. super runs afterwards,
        // so fragments still receive the result.
        TaskActionHelper.getInstance().handleActivityResult(this, this, requestCode, resultCode, data, manualTask);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showCheckinError(Task task) {
        // No organization is passed, and the status argument is empty.
        showDialog(TaskActionHelper.getInstance().createPendingErrorDialog(this, null, task.getId(), task.getTitle(),
                "", task.getChannel(), task.getType(), String.valueOf(task.getWololoPoints()), null,
                null, task.getTitle()));
    }

    @Override
    public void onTaskOpened(final Task task) {
        // The task is submitted only when the user confirms; cancelling leaves it unsubmitted.
        showDialog(TaskActionHelper.getInstance().createPendingDialog(this, new TaskActionHelper.PendingTaskListener() {
            @Override
            public void onConfirm() {
                TaskActionHelper.getInstance().submitTask(task);
            }

            @Override
            public void onCancel() {
            }
        }));
    }

    @Override
    public void showGenericError() {
        showDialog(TaskActionHelper.getInstance().createErrorDialog(this));
    }

    /** The downloaded media (its local path) goes on to the channel's share. */
    @Override
    public void onResult(Task task, String localPath) {
        // Reached after a download that facebookPost or instagramPost started with this activity
        // as listener, so the spinner from onComplete is hidden first. A null path ends in a
        // generic error. Facebook tasks continue to the share flow, and others are performed with
        // manualTask set.
        hideLoadingSpinner();
        if (localPath == null) {
            showError(getString(R.string.generic_error));
        } else if ("facebook".equals(task.getChannel())) {
            facebookShare(task);
        } else {
            manualTask = task;
            TaskActionHelper.getInstance().performTask(this, task);
        }
    }

    @Override
    public void onComplete() {
        // Shows the spinner that onResult later hides.
        showLoadingSpinner();
    }

    /* ---- TimelineListener implemented methods ---- */

    private TaskActionHelper.ShareCallback shareCallback(final Task task) {
        // Built for each task, so each callback submits the task it was made for. A successful
        // share sends the shared post id with no message.
        return new TaskActionHelper.ShareCallback() {
            @Override
            public void onSuccess(String sharedPostId) {
                TaskActionHelper.getInstance().submitMessageAndShare(null, sharedPostId, task);
            }

            @Override
            public void onCancel() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }
        };
    }

    @Override
    public void facebookLike(Task task) {
        // manualTask is set before the hand-off, so a later onActivityResult can match this task.
        manualTask = task;
        TaskActionHelper.getInstance().likePage(this, task);
    }

    @Override
    public void facebookPost(Task task) {
        // Only image and movie posts are handled: the media is downloaded and onResult continues
        // the flow. Any other type does nothing.
        if ("image".equals(task.getType())) {
            TaskActionHelper.getInstance().downloadImageWithListener(this, task, this);
        } else if ("movie".equals(task.getType())) {
            TaskActionHelper.getInstance().downloadMovieWithListener(this, task, this);
        }
    }

    @Override
    public void facebookShare(Task task) {
        // manualTask is set for the same reason as in facebookLike.
        manualTask = task;
        TaskActionHelper.getInstance().shareTask(this, task, shareCallback(task));
    }

    @Override
    public void facebookComment(Task task) {
        // Comments reuse the share flow as it is.
        facebookShare(task);
    }

    @Override
    public void facebookWatch(Task task) {
        // The player's result comes back through onActivityResult under this request code.
        startActivityForResult(new Intent(this, FacebookPlayerActivity.class).putExtra("TASK_KEY", task), 64212);
    }

    @Override
    public void twitterLike(Task task) {
        // All four Twitter actions open this same dialog, with only the task to tell them apart.
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    @Override
    public void twitterPost(Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    @Override
    public void twitterRetweet(Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    @Override
    public void tweet(Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    /** Likes and comments happen in Instagram itself: a notice says so until the user turns it off. */
    @Override
    public void instagramInteract(final Task task) {
        // NEED_EXTERNAL_TASK_ALERT defaults to true, so the notice shows until the user confirms
        // it once with disable set. After that the task runs straight away.
        final SharedPreferences prefs = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("NEED_EXTERNAL_TASK_ALERT", true)) {
            manualTask = task;
            TaskActionHelper.getInstance().performTask(this, task);
            return;
        }
        showDialog(TaskActionHelper.getInstance().createExternalDialog(this, new TaskActionHelper.ExternalTaskListener() {
            @Override
            public void onConfirm(boolean disable) {
                // The choice is saved only when disable is set. Confirming without it performs the
                // task this time and keeps the notice for next time.
                if (disable) {
                    prefs.edit().putBoolean("NEED_EXTERNAL_TASK_ALERT", false).apply();
                }
                manualTask = task;
                TaskActionHelper.getInstance().performTask(MainActivity.this, task);
            }

            @Override
            public void onCancel() {
            }
        }));
    }

    @Override
    public void instagramPost(Task task) {
        // Unlike facebookPost, any type other than image or movie is performed directly.
        if ("image".equals(task.getType())) {
            TaskActionHelper.getInstance().downloadImageWithListener(this, task, this);
        } else if ("movie".equals(task.getType())) {
            TaskActionHelper.getInstance().downloadMovieWithListener(this, task, this);
        } else {
            manualTask = task;
            TaskActionHelper.getInstance().performTask(this, task);
        }
    }

    @Override
    public void linkedinTask(Task task) {
        // Submitted at once, with no hand-off and no manualTask.
        TaskActionHelper.getInstance().submitTask(task);
    }

    @Override
    public void youtubeTask(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().openYoutubePlayer(this, task);
    }

    @Override
    public void vimeoTask(Task task) {
        manualTask = task;
        // Vimeo tasks go through skipTask, while YouTube tasks open a player.
        TaskActionHelper.getInstance().skipTask(this, task);
    }

    @Override
    public void whatsappLink(Task task) {
        // Each WhatsApp variant sets manualTask before the hand-off, so its completion can be
        // matched in onActivityResult.
        manualTask = task;
        TaskActionHelper.getInstance().shareWhatsApp(this, task);
    }

    @Override
    public void whatsappMessage(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().shareViaChannel(this, task);
    }

    @Override
    public void whatsappImage(Task task) {
        manualTask = task;
        // Uses downloadImage, not the WithListener variant that the Facebook and Instagram posts
        // use.
        TaskActionHelper.getInstance().downloadImage(this, task);
    }

    @Override
    public void whatsappMovie(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().downloadMovie(this, task);
    }

    @Override
    public void answerPoll(Task task, Map<String, String> answers) {
        // The answer-type cards each forward the task and the answers map, as given, to their own
        // TaskActionHelper call: one or several options, a file upload, a text answer, or form
        // data.
        TaskActionHelper.getInstance().submitOption(this, task, answers);
    }

    @Override
    public void answerMultiPoll(Task task, Map<String, String> answers) {
        TaskActionHelper.getInstance().submitOptions(this, task, answers);
    }

    @Override
    public void sendImageAnswer(Task task, Map<String, String> answers) {
        TaskActionHelper.getInstance().uploadFile(this, task, answers);
    }

    @Override
    public void sendMessageAnswer(Task task, Map<String, String> answers) {
        TaskActionHelper.getInstance().submitAnswer(this, task, answers);
    }

    @Override
    public void updateProfile(Task task, Map<String, String> answers) {
        TaskActionHelper.getInstance().submitFormData(this, task, answers);
    }

    @Override
    public void readTask(Task task) {
        // The post opens and the task is submitted right away, without waiting for the user to
        // read it. publish_id is put as a boxed Long.
        startActivity(new Intent(this, PublishDetailActivity.class).putExtra("publish_id", Long.valueOf(task.getmWololoTargetId())));
        TaskActionHelper.getInstance().submitTask(task);
    }

    @Override
    public void openUrlTask(Task task) {
        // Likewise, the link task is submitted as soon as the view intent is started.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(task.getWololoTargetUrl())));
        TaskActionHelper.getInstance().submitTask(task);
    }

    @Override
    public void checkIn(final Task task) {
        // true is passed through to the base class. The coordinates are sent as decimal strings;
        // for example, -23.55 becomes "-23.55".
        requestLocationForCheckin(true, (latitude, longitude) ->
                TaskActionHelper.getInstance().submitLocation(task, String.valueOf(latitude), String.valueOf(longitude)));
    }

    @Override
    public void openUrl(String url) {
        // The review card's feedback: the checked labels go wherever the user chooses to send them.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null));
    }

    @Override
    public void openTaskDetails(Task task) {
        // A null task is ignored, and only the task's id is put in the extra.
        if (task != null) {
            startActivity(new Intent(this, TaskDetailActivity.class).putExtra("task_id", task.getId()));
        }
    }

    @Override
    public void requestSocialLogin(int iconRes, String networkName, final SocialLoginManager.LoginCallback callback) {
        // The dialog is stored in connectDialog before it is shown, so the callbacks below can
        // dismiss it. Both outcomes dismiss first and then forward to the caller's callback when
        // there is one.
        connectDialog = TaskActionHelper.getInstance().createConnectDialog(this, MobifyApplication.getInstance().getLogin(), iconRes, networkName, new SocialLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                connectDialog.dismiss();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String message) {
                connectDialog.dismiss();
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        showDialog(connectDialog);
    }

    @Override
    public void showMessage(String message) {
        // Plain messages are shown in the error style.
        showError(message);
    }
}
