/*
 * Shows one task in detail, styled by its channel and type, and lets the user carry it out.
 * onCreate looks up the views and, when a login and intent extras exist, calls loadTask, whose
 * success callback caches the task's fields and hands off to bindTaskView; that method fills the
 * card, builds any poll inputs and wires the perform and connect buttons to channel-specific
 * actions on TaskActionHelper. Results come back through the listener interfaces this class
 * implements, which show dialogs, rebind the card or finish the screen. The manualTask field
 * carries the task being acted on across these calls, across activity results and across
 * recreation.
 */
package media.talkative.mobify.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.sync.DeepLinkHandler;
import app.api.sync.SettingsUpdater;
import app.api.sync.TaskManager;

import app.events.EventDispatcher;
import app.task.events.TaskActionListener;
import app.task.events.TaskListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.DateUtils;
import media.talkative.mobify.utilities.ImageCache;
import media.talkative.mobify.utilities.ShareUtils;
import media.talkative.mobify.utilities.SocialLoginManager;
import media.talkative.mobify.utilities.StringUtils;
import media.talkative.mobify.utilities.TaskActionHelper;
import media.talkative.mobify.views.player.FacebookPlayerActivity;

import retrofit2.Call;

/**
 * Registered with EventDispatcher in onCreate and removed in onDestroy, so the task and flag
 * callbacks below arrive only while the activity exists. It also passes itself to TaskActionHelper
 * as result handler and media listener.
 */
public class TaskDetailActivity extends BaseToolbarActivity implements TaskActionHelper.TaskResultHandler, TaskActionListener,
        TaskActionHelper.MediaTaskListener, TaskListener {

    /**
     * Request code for the activities this screen starts itself (the URL viewer and publish
     * detail); onActivityResult consumes results carrying it instead of passing them to the
     * superclass.
     */
    private static int taskRequestCode = 101;
    /**
     * Taken from the loaded task and used by bindTaskView to look the organization up in the local
     * SugarRecord store.
     */
    private Long organizationId;
    private View contentLayout;
    private View placeholderView;
    private ImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;
    private CircleImageView socialIcon;
    private TextView organizationNameView;
    private TextView typeView;
    private View pointsContainer;
    private CircleImageView organizationAvatar;
    private TextView pointsView;
    private View expandedView;
    private Button connectButton;
    private Button performButton;
    private View headerView;
    private View scrollView;
    private ImageView separatorImage;
    private Organization organization;
    private TextView closeAtView;
    private TextView answerView;
    private SharedPreferences preferences;
    /**
     * The current login; its token authenticates loadTask and it is read again from the
     * application in onTaskSynced. When it is null at onCreate, no views are looked up and no task
     * is loaded.
     */
    private Login login;
    /**
     * Read from the "task_id" extra; Bundle.getLong yields 0 when the key is absent. It is also
     * stored as the task id of a remind-later entry.
     */
    private long taskId;
    /**
     * Replaced on each successful load; the click listeners and poll builders read this field
     * rather than a captured copy, so they act on the latest load.
     */
    private Task task;
    private ViewGroup contentContainer;
    private ImageView photoView;
    /**
     * taskType, channel and the string fields below are copied from the task in loadTask;
     * bindTaskView reads these copies, so they must be set before it runs.
     */
    private String taskType;
    private String channel;
    private ImageView previewImage;
    private ImageView coinIcon;
    private String coverImageUrl;
    private String taskTitle;
    private String taskDescription;
    private String closeAt;
    /**
     * Points as text, or null when the task has none; bindTaskView parses it back with
     * Long.valueOf to pick the coin badge, falling back to "0".
     */
    private String points;
    private Task pendingReadTask;
    private long readTaskInitAt;
    /**
     * Button label chosen by the type switch in bindTaskView; a type the switch does not list
     * leaves the value from an earlier bind, or null on the first one.
     */
    private String actionLabel;
    /**
     * The open connect dialog, held so the login callbacks can dismiss it; each showConnectDialog
     * call replaces it.
     */
    private AlertDialog dialog;
    /**
     * Text of the chosen single-poll option, set by the radio click listener; null until an option
     * is tapped, and sent as "option" by answerPoll.
     */
    private String selectedOption;
    /**
     * Every row built by setupSinglePoll, so a tap can reset all dots before checking one.
     */
    private List<ViewGroup> pollItemViews;
    /**
     * Option text views the user has ticked in a multi-poll, kept in tap order; submitMultiPoll
     * serialises them in that order.
     */
    private List<TextView> selectedOptionViews;
    /**
     * The task a helper action was started for; it is handed to
     * TaskActionHelper.handleActivityResult with every activity result and saved in
     * onSaveInstanceState so it survives recreation. Methods that start an action returning a
     * result set it first.
     */
    private Task manualTask;
    private View thunderclapLayout;
    private ImageView thunderclapIndicator;
    private Switch thunderclapSwitch;
    private View thunderclapProgress;
    private View thunderclapRemaining;
    private View rewardLayout;
    private TextView rewardView;
    /**
     * Number of children the content container holds before any poll views are added; -1 means
     * bindTaskView has not run yet. Later binds remove every child beyond this count.
     */
    private int contentBaseChildCount = -1;

    /**
     * Requests the device location and, once coordinates arrive, submits them for the check-in
     * task as decimal strings, e.g. latitude 52.5 becomes "52.5".
     */
    private void checkIn(final Task task) {
        requestLocationForCheckin(true, new TaskActionHelper.CoordinatesListener() {
            @Override
            public void onLocation(double latitude, double longitude) {
                TaskActionHelper.getInstance().submitLocation(task, String.valueOf(latitude), String.valueOf(longitude));
            }
        });
    }

    /**
     * Starts a share for the task; if the share yields text, that text is submitted with the task,
     * an error shows a generic message and a cancel shows a not-finished alert. manualTask is set
     * first so the returned activity result is matched to this task.
     */
    private void confirmTask(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().shareTask(this, task, new TaskActionHelper.ShareCallback() {
            @Override
            public void onSuccess(String text) {
                TaskActionHelper.getInstance().submitMessageAndShare(null, text, task);
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }

            @Override
            public void onCancel() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }
        });
    }

    /**
     * Opens the helper's page-like flow; manualTask is set so the activity result that follows can
     * be tied to this task.
     */
    private void beginTask(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().likePage(this, task);
    }

    /**
     * Hides the reward row on every bind and shows it only when the task has a non-empty reward,
     * so a reward from a previous bind never lingers.
     */
    private void updateRewardView() {
        rewardLayout.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(task.getWololoReward())) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardView.setText(task.getWololoReward());
        }
    }

    /**
     * Resets the thunderclap row and indicator first so rebinds start from a hidden state. Tasks
     * whose mode is "task" keep both hidden.
     */
    private void updateThunderclapView() {
        thunderclapLayout.setVisibility(View.GONE);
        thunderclapIndicator.setVisibility(View.INVISIBLE);
        if (!"task".equals(task.getMode())) {
            // At or above a goal percent of 100 only the indicator may appear, when the user has
            // joined; below it the progress row is shown and both buttons are locked. This runs
            // after bindTaskView re-enabled the buttons, which is why the lock holds.
            if (task.getThunderclapGoalPercent() >= 100) {
                if (task.isMeCreateThunderclapWololo()) {
                    thunderclapIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                thunderclapLayout.setVisibility(View.VISIBLE);
                connectButton.setEnabled(false);
                performButton.setEnabled(false);
                connectButton.setText(R.string.thunderclap_waiting);
                performButton.setText(R.string.thunderclap_waiting);
                // The bar is split by layout weights out of 100; for example 35 percent gives the
                // progress view weight 35 and the remaining view 65. setLayoutParams is called
                // again so each changed weight is applied.
                float percent = Math.min(100f, task.getThunderclapGoalPercent());
                ((LinearLayout.LayoutParams) thunderclapProgress.getLayoutParams()).weight = percent;
                thunderclapProgress.setLayoutParams(thunderclapProgress.getLayoutParams());
                ((LinearLayout.LayoutParams) thunderclapRemaining.getLayoutParams()).weight = 100f - percent;
                thunderclapRemaining.setLayoutParams(thunderclapRemaining.getLayoutParams());
                // Setting the checked state before attaching the new listener is harmless on
                // rebinds too: a listener from an earlier bind would call updateThunderclap with a
                // value equal to the stored flag, which submits nothing.
                thunderclapSwitch.setChecked(task.isMeCreateThunderclapWololo());
                thunderclapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        updateThunderclap(task, b);
                    }
                });
            }
        }
    }

    /**
     * This request code differs from taskRequestCode, so the result goes to the helper and then to
     * the superclass in onActivityResult.
     */
    private void openFacebookPlayer(Task task) {
        startActivityForResult(new Intent(this, FacebookPlayerActivity.class).putExtra("TASK_KEY", task), 64212);
    }

    /**
     * Fetches the task by id with the login token, asynchronously; the spinner shown here is
     * hidden in both callbacks.
     */
    private void loadTask() {
        showLoadingSpinner();
        Call<Task> call = MobifyApplication.getInstance().getCenturionInterface().getTask(login.getToken(), taskId);
        new Executor<Task>().execAsync(call, new APICallbackImpl<Task>() {
            @Override
            public void onSuccess(Task responseObject) {
                hideLoadingSpinner();
                task = responseObject;
                taskType = task.getType();
                channel = task.getChannel();
                // The cover URL is picked for the screen density by ImageCache; a null result
                // makes bindTaskView hide the cover.
                coverImageUrl = ImageCache.getCoverUrlForDensity(TaskDetailActivity.this, task, Task.class);
                taskTitle = task.getTitle();
                taskDescription = task.getDescription();
                closeAt = task.getCloseAt();
                points = task.getWololoPoints() != null ? task.getWololoPoints().toString() : null;
                organizationId = task.getOrganization();
                // Binding happens only after every cached field above is assigned, since
                // bindTaskView reads them and not the task object for most of the card.
                bindTaskView();
            }

            @Override
            public void onError(String error) {
                hideLoadingSpinner();
                showError(getString(R.string.generic_error));
            }
        });
    }

    /**
     * Builds a single photo slot for an image poll. State lives in view tags: the badge tag is a
     * Boolean telling whether a photo is attached, and the photo view tag is the path string, ""
     * when none, which submitWithPhoto later sends.
     */
    private void setupImagePoll() {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        subtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        LayoutInflater inflater = getLayoutInflater();
        final ViewGroup pollItem = (ViewGroup) inflater.inflate(R.layout.view_task_image_item, contentContainer, false);
        pollItem.setVisibility(View.VISIBLE);

        photoView = (ImageView) pollItem.findViewById(R.id.photo_holder);
        final ImageView photoBadge = (ImageView) pollItem.findViewById(R.id.photo_badge);
        // Tags start at "no photo", so the first tap asks for a photo and an immediate submit
        // sends an empty path.
        photoView.setTag("");
        photoBadge.setTag(false);

        View.OnClickListener pollClickListener = v -> {
            // A tap with a photo attached clears the slot back to its placeholder; otherwise a
            // photo is requested.
            if ((boolean) photoBadge.getTag()) {
                photoView.setImageResource(R.drawable.square_bonus_on);
                photoBadge.setImageResource(R.drawable.item_pic);
                photoBadge.setTag(false);
                photoView.setTag("");
            } else {
                takePhoto(true, photoData -> {
                    // When b() is null, a() is set as the bitmap and c() becomes the photo view's
                    // tag; otherwise the slot is reset to its empty state and a generic error
                    // appears.
                    if (photoData.b() == null) {
                        photoView.setImageBitmap(photoData.a());
                        photoView.setTag(photoData.c());
                        photoBadge.setImageResource(R.drawable.ic_remove_pic);
                        photoBadge.setTag(true);
                    } else {
                        showError(getString(R.string.generic_error));
                        photoView.setImageResource(R.drawable.square_bonus_on);
                        photoBadge.setImageResource(R.drawable.item_pic);
                        photoBadge.setTag(false);
                        photoView.setTag("");
                    }
                });
            }
        };

        photoView.setOnClickListener(pollClickListener);
        contentContainer.addView(pollItem);
        contentContainer.requestLayout();
    }

    /**
     * Adds a free-text answer item and keeps its text view in answerView, which submitPollAnswer
     * reads when the reply is sent.
     */
    private void setupMessagePoll() {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        subtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        LayoutInflater inflater = getLayoutInflater();
        final ViewGroup pollItem = (ViewGroup) inflater.inflate(R.layout.view_task_message_item, contentContainer, false);
        answerView = (TextView) pollItem.findViewById(R.id.txt_answer);
        pollItem.setVisibility(View.VISIBLE);

        contentContainer.addView(pollItem);
        contentContainer.requestLayout();
    }

    /**
     * Adds one tickable row per target option; any number of rows may be ticked. Each row must
     * have a container as child 0 holding an ImageView at index 0 and a TextView at index 1, since
     * both the setup loop and the listener address them by position.
     */
    private void setupMultiPoll() {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        subtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams params;
        String[] targetOptions = task.getWololoTargetOptions();
        selectedOptionViews = new ArrayList<>();
        // The listener is attached to the inner container, so the clicked view is that container.
        // Membership in selectedOptionViews is the selection state: a tap on a ticked row removes
        // it and greys it, a tap on an unticked row adds it.
        View.OnClickListener pollClickListener = view -> {
            ViewGroup pollItem1 = (ViewGroup) view;
            ImageView dot = (ImageView) pollItem1.getChildAt(0);
            TextView pollOption = (TextView) pollItem1.getChildAt(1);
            if (selectedOptionViews.contains(pollOption)) {
                dot.setImageResource(R.drawable.ic_check_unchecked);
                pollOption.setTextColor(getResources().getColor(R.color.textLightGrey));
                selectedOptionViews.remove(pollOption);
            } else {
                dot.setImageResource(R.drawable.ic_check_checked);
                pollOption.setTextColor(getResources().getColor(R.color.textDarkGrey));
                selectedOptionViews.add(pollOption);
            }
        };
        for (String option : targetOptions) {
            ViewGroup pollItem;
            pollItem = (ViewGroup) inflater.inflate(R.layout.view_task_multipoll_item, contentContainer, false);
            pollItem.setVisibility(View.VISIBLE);
            ViewGroup pollContainer = (ViewGroup) pollItem.getChildAt(0);
            ImageView dot = (ImageView) pollContainer.getChildAt(0);
            TextView pollOption = (TextView) pollContainer.getChildAt(1);
            // Inflating with contentContainer as root but without attaching gives the row layout
            // params generated by that container, so this cast holds only while contentContainer
            // is a LinearLayout. Side margins are then set to zero.
            params = (LinearLayout.LayoutParams) pollItem.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;

            pollContainer.setOnClickListener(pollClickListener);
            // Single quotes are removed from the shown text, and that shown text is what
            // submitMultiPoll sends, e.g. an option Rock'n'roll is displayed and submitted as
            // Rocknroll.
            pollOption.setText(option.replaceAll("'", ""));
            dot.setImageResource(R.drawable.ic_check_unchecked);
            pollOption.setTextColor(getResources().getColor(R.color.textLightGrey));

            contentContainer.addView(pollItem);
        }
        contentContainer.requestLayout();
    }

    /**
     * Restyles the header, scroll and expanded views and the social icon for the clear or coloured
     * card theme. bindTaskView calls it after building single or multi polls, replacing colours
     * set earlier in that bind.
     */
    private void applyCardColors() {
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
            socialIcon.setColorFilter(getResources().getColor(R.color.borderProfile));
            socialIcon.setBorderColor(getResources().getColor(R.color.borderProfile));
        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
            scrollView.setBackgroundColor(getResources().getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
            socialIcon.setColorFilter(getResources().getColor(android.R.color.white));
            socialIcon.setBorderColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Adds one radio row per target option; only one can be checked at a time, and its text goes
     * to selectedOption. Rows use the same positional child layout as setupMultiPoll.
     */
    private void setupSinglePoll() {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        subtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams params;
        String[] targetOptions = task.getWololoTargetOptions();
        View.OnClickListener pollClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every row before checking the tapped one, which keeps the selection
                // exclusive; pollItemViews holds all rows because the setup loop fills it before
                // any tap can happen.
                for (ViewGroup poll : pollItemViews) {
                    ViewGroup pollItem = (ViewGroup) poll.getChildAt(0);
                    ImageView dot = (ImageView) pollItem.getChildAt(0);
                    TextView pollOption = (TextView) pollItem.getChildAt(1);
                    dot.setImageResource(R.drawable.ic_radio_unchecked);
                    pollOption.setTextColor(getResources().getColor(R.color.textLightGrey));
                }
                ViewGroup pollItem = (ViewGroup) v;
                ImageView dot = (ImageView) pollItem.getChildAt(0);
                TextView pollOption = (TextView) pollItem.getChildAt(1);
                dot.setImageResource(R.drawable.ic_radio_checked);
                pollOption.setTextColor(getResources().getColor(R.color.textDarkGrey));
                selectedOption = pollOption.getText().toString();
            }
        };
        pollItemViews = new ArrayList<>();
        for (String option : targetOptions) {
            ViewGroup pollItem;
            pollItem = (ViewGroup) inflater.inflate(R.layout.view_task_poll_item, contentContainer, false);
            pollItem.setVisibility(View.VISIBLE);
            ViewGroup pollContainer = (ViewGroup) pollItem.getChildAt(0);
            ImageView dot = (ImageView) pollContainer.getChildAt(0);
            TextView pollOption = (TextView) pollContainer.getChildAt(1);
            params = (LinearLayout.LayoutParams) pollItem.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;

            pollContainer.setOnClickListener(pollClickListener);
            pollOption.setText(option.replaceAll("'", ""));
            dot.setImageResource(R.drawable.ic_radio_unchecked);
            pollOption.setTextColor(getResources().getColor(R.color.textLightGrey));
            // Rows are recorded here as well as added to the container, so the listener can reach
            // all of them without walking the container's other children.
            pollItemViews.add(pollItem);
            contentContainer.addView(pollItem);
        }
        contentContainer.requestLayout();
    }

    /**
     * Fills the card from the cached task fields, then wires the buttons. It may run many times
     * (after the load and on every onTaskUpdated), so it first restores contentContainer to its
     * original children and resets button state that earlier binds changed.
     */
    private void bindTaskView() {
        // Example: if the layout starts with 3 children and a single poll adds 4 rows, the
        // container holds 7; on the next bind removeViews(3, 4) drops those rows before new ones
        // are built.
        if (contentBaseChildCount < 0) {
            contentBaseChildCount = contentContainer.getChildCount();
        } else if (contentContainer.getChildCount() > contentBaseChildCount) {
            contentContainer.removeViews(contentBaseChildCount, contentContainer.getChildCount() - contentBaseChildCount);
        }
        if (coverImageUrl != null) {
            coverImage.setVisibility(View.VISIBLE);
            Uri coverImageUri = Uri.parse(coverImageUrl);
            Picasso.with(this)
                    .load(coverImageUri.toString())
                    .into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);
        }
        // A null points value is read as "0"; a non-numeric points string would make Long.valueOf
        // throw.
        coinIcon.setImageResource(ShareUtils.getScoreBadge(Long.valueOf(points != null ? points : "0")));

        // Sets the type caption and the perform-button label. It is skipped entirely when channel
        // or type is null, and types not listed keep the values from an earlier bind.
        if (channel != null && taskType != null) {
            switch (taskType) {
                case "like":
                    typeView.setText(R.string.task_type_like);
                    actionLabel = getString(R.string.lite_at);
                    break;
                case "share":
                    typeView.setText(R.string.task_type_share);
                    actionLabel = getString(R.string.share_at);
                    break;
                case "comment":
                    typeView.setText(R.string.task_type_coment);
                    actionLabel = getString(R.string.comment_at);
                    break;
                case "link":
                    typeView.setText(R.string.task_type_share);
                    actionLabel = getString(R.string.share_at);
                    break;
                case "movie":
                    typeView.setText(R.string.task_type_share);
                    actionLabel = getString(R.string.share_at);
                    break;
                // Image and message tasks on the publishing channel are answered in the app as
                // polls; on any other channel they are shared.
                case "image":
                case "message":
                    if (channel.equals("publishing")) {
                        typeView.setText(R.string.task_type_poll);
                        actionLabel = getString(R.string.send_reply);
                    } else {
                        typeView.setText(R.string.task_type_share);
                        actionLabel = getString(R.string.share_at);
                    }
                    break;
                case "tweet":
                    typeView.setText(R.string.task_type_tweet);
                    actionLabel = getString(R.string.tweet_this);
                    break;
                case "retweet":
                    typeView.setText(R.string.task_type_retweet);
                    actionLabel = getString(R.string.retweet_this);
                    break;
                case "open_url":
                    typeView.setText(R.string.task_type_link);
                    actionLabel = getString(R.string.task_type_link);
                    break;
                case "read":
                    typeView.setText(R.string.task_type_read);
                    actionLabel = getString(R.string.task_type_read);
                    break;
                case "checkin":
                    typeView.setText(R.string.task_type_checkin);
                    actionLabel = getString(R.string.task_type_checkin);
                    break;
                case "multipoll":
                case "poll":
                    typeView.setText(R.string.task_type_poll);
                    actionLabel = getString(R.string.send_reply);
                    break;
                case "watch":
                    typeView.setText(R.string.task_type_watch);
                    actionLabel = getString(R.string.watch_at);
                    break;
            }
        }

        // Text colours for the clear or dark card are set here, before the channel switch; the
        // poll builders called inside that switch then recolour the subtitle green, so this order
        // decides the final subtitle colour.
        socialIcon.setVisibility(View.VISIBLE);
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
            separatorImage.setColorFilter(getResources().getColor(R.color.borderProfile));
            organizationNameView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            typeView.setTextColor(getResources().getColor(R.color.grayTab));
            pointsView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            titleView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            subtitleView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            descriptionView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            previewImage.setColorFilter(ContextCompat.getColor(this, R.color.textDarkGrey), PorterDuff.Mode.MULTIPLY);
        } else {
            organizationNameView.setTextColor(getResources().getColor(android.R.color.white));
            typeView.setTextColor(getResources().getColor(android.R.color.white));
            pointsView.setTextColor(getResources().getColor(android.R.color.white));
            closeAtView.setTextColor(getResources().getColor(android.R.color.white));
            titleView.setTextColor(getResources().getColor(android.R.color.white));
            subtitleView.setTextColor(getResources().getColor(android.R.color.white));
            descriptionView.setTextColor(getResources().getColor(android.R.color.white));
        }

        // Per-channel styling: icon, button background and drawable, card colours and which of the
        // connect or perform buttons is visible. Channels not listed hide the social icon and keep
        // earlier styling.
        if (channel != null) {
            switch (channel) {
                case "talkative":
                case "publishing":
                    // For in-app channels the social icon depends on the task type; only the poll
                    // types also build input views in the content container.
                    performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
                    if (taskType != null && taskType.equals("read")) {
                        socialIcon.setImageResource(R.drawable.item_publish);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_white, 0, 0, 0);
                    } else if (taskType != null && taskType.equals("open_url")) {
                        socialIcon.setImageResource(R.drawable.item_url);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url_white, 0, 0, 0);
                    } else if (taskType != null && taskType.equals("poll")) {
                        socialIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        // Poll types add their option views to contentContainer here. The bind
                        // first removes the views an earlier bind added.
                        setupSinglePoll();
                        applyCardColors();
                    } else if (taskType != null && taskType.equals("multipoll")) {
                        socialIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        setupMultiPoll();
                        applyCardColors();
                    } else if (taskType != null && taskType.equals("message")) {
                        socialIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        setupMessagePoll();
                    } else if (taskType != null && taskType.equals("image")) {
                        socialIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        setupImagePoll();
                    } else if (taskType != null && taskType.equals("checkin")) {
                        socialIcon.setImageResource(R.drawable.ic_pin);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin, 0, 0, 0);
                    } else {
                        socialIcon.setVisibility(View.GONE);
                    }
                    // The theme block runs after applyCardColors for polls, so the backgrounds end
                    // up the same and, in the coloured theme, the icon's colour filter is cleared
                    // so the type icon shows its own colours.
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.greenTalkativeDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
                        socialIcon.setColorFilter(null);
                        socialIcon.setBorderColor(getResources().getColor(android.R.color.white));
                    }
                    // In-app channels never require a connected account, so the perform button is
                    // the visible one.
                    toggleConnectButton(null);
                    break;
                case "facebook":
                    previewImage.setVisibility(View.VISIBLE);
                    socialIcon.setImageResource(R.drawable.item_facebook);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueFacebook));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueFacebookDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueFacebook));
                    }
                    // Facebook passes no preference key, so the perform button always shows; the
                    // click handler checks "fb_logged" instead and opens the connect dialog when
                    // it is false.
                    toggleConnectButton(null);
                    break;
                case "twitter":
                    previewImage.setVisibility(View.VISIBLE);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
                    socialIcon.setImageResource(R.drawable.item_twitter);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueTwitter));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueTwitterDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueTwitter));
                    }
                    // The argument is the preference key of the connection flag; when that flag is
                    // false the connect button replaces the perform button. The LinkedIn and
                    // Instagram keys below work the same way.
                    toggleConnectButton("twitter_logged");
                    break;
                case "youtube":
                    socialIcon.setImageResource(R.drawable.item_youtube);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.redYouTube));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.redYouTubeDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.redYouTube));
                    }
                    toggleConnectButton(null);
                    break;
                case "linkedin":
                    previewImage.setVisibility(View.VISIBLE);
                    socialIcon.setImageResource(R.drawable.item_linkedin);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueLinkedin));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueLinkedinDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueLinkedin));
                    }
                    toggleConnectButton("li_logged");
                    break;
                case "instagram":
                    previewImage.setVisibility(View.VISIBLE);
                    socialIcon.setImageResource(R.drawable.item_instagram);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundResource(R.drawable.shape_instagram);
                        scrollView.setBackgroundResource(R.drawable.shape_instagram_dark);
                        expandedView.setBackgroundResource(R.drawable.shape_instagram);
                    }
                    toggleConnectButton("insta_logged");
                    break;
                case "whatsapp":
                    previewImage.setVisibility(View.VISIBLE);
                    socialIcon.setImageResource(R.drawable.item_whatsapp);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.greenWhatsapp));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.greenWhatsappDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.greenWhatsapp));
                    }
                    toggleConnectButton(null);
                    break;
                case "vimeo":
                    previewImage.setVisibility(View.VISIBLE);
                    socialIcon.setImageResource(R.drawable.item_vimeo);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);
                    if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blackVimeo));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blackVimeoDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blackVimeo));
                    }
                    toggleConnectButton(null);
                    break;

                default:
                    socialIcon.setVisibility(View.GONE);
                    break;
            }
        }

        titleView.setText(taskTitle);

        // Check-in descriptions get two line breaks and the formatted target location appended;
        // taskDescription must be non-null for concat to work.
        if (taskType != null && taskType.equals("checkin")) {
            descriptionView.setText(taskDescription.concat(System.lineSeparator()).concat(System.lineSeparator())
                    .concat(String.format(getString(R.string.task_checkin_location), task.getWololoTargetLocation())));
            // Only the coloured theme switches to the shared background shape for check-ins,
            // replacing the channel colours set above.
            if (!MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                headerView.setBackgroundResource(R.drawable.shape_talkative);
                scrollView.setBackgroundResource(R.drawable.shape_talkative);
                expandedView.setBackgroundResource(R.drawable.shape_talkative);
            }
        } else {
            descriptionView.setText(taskDescription);
        }

        // The organization comes from the local database, not the network. When it is missing the
        // user is logged out and the screen finishes; the lines after this if-else still run.
        organization = com.orm.SugarRecord.findById(Organization.class, organizationId);
        if (organization == null) {
            MobifyApplication.getInstance().logout();
            finish();
        } else {
            organizationNameView.setText(organization.getName());
            if (organization.getAvatar() != null) {
                Picasso.with(this).load(organization.getAvatar()).into(organizationAvatar);
            }
            // Points show only when the organization has settings with the points module on and
            // the task carries more than zero points; otherwise the container is INVISIBLE, so it
            // keeps its space in the layout.
            if (organization.getOrganizationSettings() != null && organization.getOrganizationSettings().getModulePoints()
                    && task.getWololoPoints() != null && task.getWololoPoints() > 0) {
                pointsContainer.setVisibility(View.VISIBLE);
                pointsView.setText(String.valueOf(task.getWololoPoints()));
            } else {
                pointsContainer.setVisibility(View.INVISIBLE);
            }

            // The close time is expected as a UTC string with a literal Z at the end and is read
            // in GMT. After parse, the formatter's calendar holds the parsed instant, which goes
            // to the relative-time formatter.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                sdf.parse(closeAt);
                closeAtView.setText(DateUtils.formatRelativeTime(sdf.getCalendar().getTime()));
            } catch (Exception e) {
                // Any failure, including a null closeAt or a string in another format, hides both
                // the separator and the close time.
                findViewById(R.id.image_separator).setVisibility(View.GONE);
                closeAtView.setVisibility(View.GONE);
            }

            // The preview dialog is built from the current task field each time the preview is
            // tapped.
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TaskActionHelper.getInstance().createPreviewDialog(TaskDetailActivity.this, task.getChannel(), task.getType(),
                            task.getId()));
                }
            });
            // Only Facebook, Twitter, Instagram and LinkedIn have a connect dialog; taps on other
            // channels do nothing.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (channel != null) {
                        switch (channel) {
                            case "facebook":
                                showConnectDialog(R.drawable.icon_facebook, "Facebook");
                                break;
                            case "twitter":
                                showConnectDialog(R.drawable.icon_twitter, "Twitter");
                                break;
                            case "instagram":
                                showConnectDialog(R.drawable.icon_instagram, "Instagram");
                                break;
                            case "linkedin":
                                showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                                break;
                        }
                    }
                }
            });
            // Buttons are reset to enabled with their normal labels on every bind;
            // updateThunderclapView, called at the end, may lock them again.
            connectButton.setEnabled(true);
            performButton.setEnabled(true);
            connectButton.setText(R.string.connect);
            performButton.setText(actionLabel);
            // Routes a tap first by channel and then by the task's type; combinations not listed
            // do nothing. task.getType() must be non-null here, because a switch on a null String
            // throws.
            performButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Task", "Click. Task Channel: " + channel);
                    if (channel != null) {
                        switch (channel) {
                            case "talkative":
                            case "publishing":
                                switch (task.getType()) {
                                    case "checkin":
                                        checkIn(task);
                                        break;
                                    case "read":
                                        openPublishDetail(task);
                                        break;
                                    case "open_url":
                                        openUrlTask(task);
                                        break;
                                    case "poll":
                                        answerPoll(task);
                                        break;
                                    case "message":
                                        submitPollAnswer(task);
                                        break;
                                    case "image":
                                        submitWithPhoto(task);
                                        break;
                                    case "multipoll":
                                        submitMultiPoll(task);
                                        break;
                                }
                                break;
                            case "facebook":
                                // For Facebook, Twitter, Instagram and LinkedIn the stored
                                // connection flag is checked on each tap; when false the connect
                                // dialog opens instead of the action, and a successful connect
                                // taps the button again.
                                if (!preferences.getBoolean("fb_logged", false)) {
                                    showConnectDialog(R.drawable.icon_facebook, "Facebook");
                                } else {
                                    switch (task.getType()) {
                                        case "like":
                                            beginTask(task);
                                            break;
                                        case "share":
                                            confirmTaskWithCallback(task);
                                            break;
                                        case "watch":
                                            openFacebookPlayer(task);
                                            break;
                                        case "comment":
                                            confirmTask(task);
                                            break;
                                        case "message":
                                            openMediaTask(task);
                                            break;
                                        case "image":
                                            openMediaTask(task);
                                            break;
                                        case "movie":
                                            openMediaTask(task);
                                            break;
                                    }
                                }
                                break;
                            case "twitter":
                                if (!preferences.getBoolean("twitter_logged", false)) {
                                    showConnectDialog(R.drawable.icon_twitter, "Twitter");
                                } else {
                                    switch (task.getType()) {
                                        case "tweet":
                                            completeTaskWithLink(task);
                                            break;
                                        case "retweet":
                                            completeTaskWithText(task);
                                            break;
                                        case "like":
                                            completeTask(task);
                                            break;
                                        case "message":
                                            shareTask(task);
                                            break;
                                        case "image":
                                            shareTask(task);
                                            break;
                                        case "movie":
                                            shareTask(task);
                                            break;
                                    }
                                }
                                break;
                            case "instagram":
                                if (!preferences.getBoolean("insta_logged", false)) {
                                    showConnectDialog(R.drawable.icon_instagram, "Instagram");
                                } else {
                                    switch (task.getType()) {
                                        case "message":
                                        case "movie":
                                        case "image":
                                            performInstagramTask(task);
                                            break;
                                        case "like":
                                        case "comment":
                                            performAllExternal(task);
                                            break;
                                    }
                                }
                                break;
                            // YouTube and Vimeo run without any connection check.
                            case "youtube":
                                performYoutubeTask(task);
                                break;
                            case "vimeo":
                                performVimeoTask(task);
                                break;
                            case "linkedin":
                                if (!preferences.getBoolean("li_logged", false)) {
                                    showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                                } else {
                                    // The single default branch sends every LinkedIn task type to
                                    // postLinkedinTask.
                                    switch (task.getType()) {
                                        default:
                                            postLinkedinTask(task);
                                            break;
                                    }
                                }
                                break;
                            // WhatsApp types map as follows: image downloads the image, link opens
                            // the WhatsApp share, message shares through the channel helper, and
                            // movie goes through the photo upload path.
                            case "whatsapp":
                                switch (task.getType()) {
                                    case "image":
                                        sendWhatsappDefault(task);
                                        break;
                                    case "link":
                                        sendWhatsappImage(task);
                                        break;
                                    case "message":
                                        shareViaChannel(task);
                                        break;
                                    case "movie":
                                        startTaskByType(task);
                                        break;
                                }
                                break;
                        }
                    }
                }
            });
        }
        // The content is shown and the placeholder hidden even when the organization lookup above
        // failed.
        contentLayout.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.INVISIBLE);
        updateThunderclapView();
        updateRewardView();
    }

    /**
     * Persists the "do not show again" choice of the external task alert in the login preferences;
     * shouldShowExternalTaskAlert reads the same key and defaults to true.
     */
    private void disableExternalTaskAlert() {
        preferences.edit().putBoolean("NEED_EXTERNAL_TASK_ALERT", false).apply();
    }

    private boolean shouldShowExternalTaskAlert() {
        return preferences.getBoolean("NEED_EXTERNAL_TASK_ALERT", true);
    }

    /**
     * Opens the task's URL in whichever app handles ACTION_VIEW and submits the task right after
     * launching it, without waiting for the returned result.
     */
    private void openUrlTask(Task task) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(task.getWololoTargetUrl())), taskRequestCode);
        TaskActionHelper.getInstance().submitTask(task);
    }

    /**
     * Sends the selected option under the key "option"; with nothing tapped yet the value is null.
     */
    private void answerPoll(Task task) {
        Map<String, String> map = new HashMap<>();
        map.put("option", selectedOption);
        manualTask = task;
        TaskActionHelper.getInstance().submitOption(this, task, map);
    }

    /**
     * The target id is parsed with Long.valueOf, so it must be a numeric string; the publish
     * detail opens with taskRequestCode and the task is submitted at once.
     */
    private void openPublishDetail(Task task) {
        Bundle extras = new Bundle();
        extras.putLong("publish_id", Long.valueOf(task.getmWololoTargetId()));
        startActivityForResult(new Intent(this, PublishDetailActivity.class).putExtras(extras), taskRequestCode);
        TaskActionHelper.getInstance().submitTask(task);
    }

    /**
     * Twitter message, image and movie tasks all open the helper's Twitter dialog, as do
     * completeTask, completeTaskWithText and completeTaskWithLink below.
     */
    private void shareTask(Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    /**
     * Vimeo tasks call the helper's skipTask, with manualTask set for any result that follows.
     */
    private void performVimeoTask(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().skipTask(this, task);
    }

    private void sendWhatsappImage(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().shareWhatsApp(this, task);
    }

    private void performYoutubeTask(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().openYoutubePlayer(this, task);
    }

    /**
     * Shows the success dialog unless the activity is already finishing; dismissing that dialog
     * closes the screen. The expanded view is hidden first.
     */
    private void showTaskDialog(final Task task) {
        if (!this.isFinishing()) {
            hideExpandedView();
            AlertDialog alertDialog = TaskActionHelper.getInstance().createTaskSuccessDialog(this, login, task);
            alertDialog.setOnDismissListener(dialog -> {
                finish();
            });
            showDialog(alertDialog);
        }
    }

    public void completeTask(final Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    public void completeTaskWithText(final Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    public void completeTaskWithLink(final Task task) {
        TaskActionHelper.getInstance().showTwitterDialog(this, task);
    }

    /**
     * Every result goes to the helper first, with manualTask as the task it belongs to. Results
     * for taskRequestCode are then handled here and not forwarded to the superclass; all others
     * are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TaskActionHelper.getInstance().handleActivityResult(this, this, requestCode, resultCode, data, manualTask);
        if (requestCode == taskRequestCode) {
            if (pendingReadTask != null) {
                long diff = System.currentTimeMillis() - readTaskInitAt;
                if (diff >= 10000L) {
                    TaskActionHelper.getInstance().submitTask(pendingReadTask);
                } else {
                    this.showAlert(getString(R.string.action_not_read), getString(R.string.action_not_read_description));
                }
                pendingReadTask = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Layout and action bar come first; saved state restores the read timer value and manualTask
     * from the keys written in onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState != null) {
            readTaskInitAt = savedInstanceState.getLong("mReadTaskInitAt");
            if (savedInstanceState.containsKey("mManualTask")) {
                manualTask = (Task) savedInstanceState.getSerializable("mManualTask");
            }
        }
        // Without a login nothing else is set up and no task is loaded, though the event listeners
        // below are still registered.
        login = MobifyApplication.getInstance().getLogin();
        if (login != null) {
            contentLayout = findViewById(R.id.layout_content);
            placeholderView = findViewById(R.id.placeholder);
            ((TextView) findViewById(R.id.txt_placeholder_title)).setText(R.string.no_data_title);
            ((TextView) findViewById(R.id.txt_placeholder_description)).setText(R.string.no_data_description);
            headerView = findViewById(R.id.view_header);
            scrollView = findViewById(R.id.scroll);
            coverImage = (ImageView) findViewById(R.id.coverImage);
            titleView = (TextView) findViewById(R.id.task_title);
            subtitleView = (TextView) findViewById(R.id.task_subtitle);
            descriptionView = (TextView) findViewById(R.id.task_description);
            socialIcon = (CircleImageView) findViewById(R.id.icon_social_network);
            organizationNameView = (TextView) findViewById(R.id.organization);
            typeView = (TextView) findViewById(R.id.task_type);
            pointsContainer = findViewById(R.id.container_points);
            organizationAvatar = (CircleImageView) findViewById(R.id.organization_holder);
            pointsView = (TextView) findViewById(R.id.task_points);
            coinIcon = (ImageView) findViewById(R.id.coin);
            expandedView = findViewById(R.id.expanded_view);
            connectButton = (Button) findViewById(R.id.btn_connect);
            closeAtView = (TextView) findViewById(R.id.task_close_at);
            previewImage = (ImageView) findViewById(R.id.task_preview);
            contentContainer = (ViewGroup) findViewById(R.id.view_content);
            separatorImage = (ImageView) findViewById(R.id.image_separator);
            thunderclapLayout = findViewById(R.id.layout_thunderclap);
            thunderclapIndicator = (ImageView) findViewById(R.id.img_thunderclap_indicator);
            thunderclapSwitch = (Switch) findViewById(R.id.switch_thunderclap);
            thunderclapProgress = findViewById(R.id.progress_thunderclap);
            thunderclapRemaining = findViewById(R.id.progress_remaining_thunderclap);
            rewardLayout = findViewById(R.id.layout_reward);
            rewardView = (TextView) findViewById(R.id.text_view_reward);

            // One wrapped drawable is tinted by multiplying with white, which keeps its colours,
            // and adding the gold colour; the same instance is set on both the header icon and the
            // indicator.
            ImageView thunderclapImageView = (ImageView) findViewById(R.id.img_thunderclap_icon);
            Drawable thunderclap = getResources().getDrawable(R.drawable.ic_thunderclap);
            thunderclap = DrawableCompat.wrap(thunderclap);
            thunderclap.setColorFilter(new LightingColorFilter(Color.WHITE, ContextCompat.getColor(this, R.color.yellowGold)));
            thunderclapImageView.setImageDrawable(thunderclap);
            thunderclapIndicator.setImageDrawable(thunderclap);

            // The same preferences file holds the social connection flags such as "fb_logged" and
            // the external task alert flag.
            preferences = getSharedPreferences("LoginPersistence", MODE_PRIVATE);
            performButton = (Button) findViewById(R.id.btn_perform_task);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                taskId = extras.getLong("task_id");
                // Opens from a notification or deep link clear the pending deep link and, when an
                // id is supplied, acknowledge that notification; both paths then load the task.
                // Without extras nothing is loaded.
                if (extras.getBoolean("from_notification", false) || extras.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
                    DeepLinkHandler.INSTANCE.clearPendingDeepLink();
                    if (extras.containsKey("notification_id")) {
                        SettingsUpdater.getInstance().acknowledgeNotification(extras.getLong("notification_id"));
                    }
                    loadTask();
                } else {
                    loadTask();
                }
            }
        }
        // Registered here and removed in onDestroy; the two must stay paired so the dispatcher
        // does not keep calling a destroyed activity.
        EventDispatcher.getInstance().addTaskActionListener(this);
        EventDispatcher.getInstance().addTaskFlagListener(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeTaskActionListener(this);
        EventDispatcher.getInstance().removeTaskFlagListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the remind-later entry that onOptionsItemSelected handles.
        menu.add(Menu.NONE, R.id.remind_later, Menu.NONE, R.string.remind_me_later);
        return super.onCreateOptionsMenu(menu);
    }

    /** Remind me later: the chosen slot is stored for this task, which the timeline leaves out until the sweep notifies. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.remind_later) {
            return super.onOptionsItemSelected(item);
        }
        // The second lambda argument is the position of the tapped entry in R.array.remind_slots;
        // it is stored as the reminder type before setCalendarFromType is called, and the screen
        // closes once the reminder is saved.
        showDialog(new AlertDialog.Builder(this).setTitle(R.string.remind_me_later).setItems(R.array.remind_slots, (d, type) -> {
            DelayedTask reminder = new DelayedTask();
            reminder.setTaskId(taskId);
            reminder.setType(type);
            reminder.setNotification(true);
            reminder.setCalendarFromType();
            reminder.save();
            finish();
        }).create());
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("mReadTaskInitAt", readTaskInitAt);
        // manualTask is written only when present, which matches the containsKey check on restore
        // in onCreate.
        if (manualTask != null) {
            outState.putSerializable("mManualTask", manualTask);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        if (pendingReadTask != null) {
            readTaskInitAt = System.currentTimeMillis();
        }
        super.onStop();
    }

    @Override
    public void showGenericError() {
        showDialog(TaskActionHelper.getInstance().createErrorDialog(this));
    }

    /**
     * Sets manualTask and sends the photo path through submitWithPhoto; outside an image poll that
     * path is "".
     */
    private void startTaskByType(Task task) {
        manualTask = task;
        submitWithPhoto(task);
    }

    /**
     * Builds a JSON-style array of the ticked option texts in tap order, e.g. ticking "Blue" then
     * "Red" gives ["Blue","Red"]. With no selection, or before setupMultiPoll ran, the "options"
     * value is null.
     */
    private void submitMultiPoll(Task task) {
        StringBuilder builder = new StringBuilder();
        String options = null;
        if (selectedOptionViews != null && selectedOptionViews.size() > 0) {
            builder.append("[");
            for (int i = 0; i < selectedOptionViews.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                TextView option = selectedOptionViews.get(i);
                builder.append("\"");
                builder.append(option.getText().toString());
                builder.append("\"");
            }
            builder.append("]");
            options = builder.toString();
        }
        Map<String, String> map = new HashMap<>();
        map.put("options", options);
        manualTask = task;
        TaskActionHelper.getInstance().submitOptions(this, task, map);
    }

    /**
     * Completion shows the spinner; onTasksLoaded hides it again.
     */
    @Override
    public void onComplete() {
        showLoadingSpinner();
    }

    @Override
    public void onTasksLoaded() {
        hideLoadingSpinner();
    }

    @Override
    public void onTasksError() {
        showLoadingSpinner();
    }

    /**
     * Asks the user to confirm a task reported as opened; confirming submits it and cancelling
     * does nothing.
     */
    @Override
    public void onTaskOpened(Task task) {
        showDialog(TaskActionHelper.getInstance().createPendingDialog(this, new TaskActionHelper.PendingTaskListener() {
            @Override
            public void onConfirm() {
                // The task is marked pending before it is submitted, so the later onTaskSynced
                // closes the screen instead of showing success.
                task.setIsPending(true);
                TaskActionHelper.getInstance().submitTask(task);
            }

            @Override
            public void onCancel() {
            }
        }));
    }

    private void hideExpandedView() {
        expandedView.setVisibility(View.GONE);
    }

    /**
     * Builds the pending-error dialog from the task's id, title, channel, type and points; points
     * pass through String.valueOf, so missing points become the text "null".
     */
    @Override
    public void showCheckinError(Task task) {
        showDialog(TaskActionHelper.getInstance().createPendingErrorDialog(this, null, task.getId(), task.getTitle(),
                "", task.getChannel(), task.getType(), String.valueOf(task.getWololoPoints()), null,
                null, task.getTitle()));
    }

    /**
     * The path is the image poll's photo tag, or "" when no photo view exists or its tag is null;
     * it is uploaded under the key "file".
     */
    private void submitWithPhoto(Task task) {
        String photoPath = photoView != null && photoView.getTag() != null ? photoView.getTag().toString() : "";
        Map<String, String> map = new HashMap<>();
        map.put("file", photoPath);
        TaskActionHelper.getInstance().uploadFile(this, task, map);
    }

    /**
     * Submits only when the switch differs from the stored flag, passing the negation of the
     * switch state; e.g. with the flag false, turning the switch on submits with false.
     */
    private void updateThunderclap(Task task, boolean accept) {
        if (task.isMeCreateThunderclapWololo() != accept) {
            TaskManager.getInstance().submitTask(task, !accept);
        }
    }

    /**
     * Shows the connect button only when a preference key is given and its stored flag is false;
     * with a null key or a set flag the perform button shows instead.
     */
    private void toggleConnectButton(String channel) {
        if (channel != null && !preferences.getBoolean(channel, false)) {
            connectButton.setVisibility(View.VISIBLE);
            performButton.setVisibility(View.GONE);
        } else {
            connectButton.setVisibility(View.GONE);
            performButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null task shows a generic error. Otherwise the login is read again: with a login and a
     * non-pending task the success dialog appears, and in every other case the screen closes.
     */
    @Override
    public void onTaskSynced(Task task) {
        if (task != null) {
            login = MobifyApplication.getInstance().getLogin();
            if (login != null && !task.isPending()) {
                showTaskDialog(task);
            } else {
                finish();
            }
        } else {
            showError(getString(R.string.generic_error));
        }
    }

    /**
     * Same share flow as confirmTask, used for Facebook share tasks.
     */
    private void confirmTaskWithCallback(final Task a) {
        manualTask = a;
        TaskActionHelper.getInstance().shareTask(this, a, new TaskActionHelper.ShareCallback() {
            @Override
            public void onSuccess(String text) {
                TaskActionHelper.getInstance().submitMessageAndShare(null, text, a);
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }

            @Override
            public void onCancel() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }
        });
    }

    @Override
    public void onTaskDeleted(Task task) {
        hideLoadingSpinner(true);
    }

    @Override
    public void onTaskSelected(Task task) {
        showLoadingSpinner(true);
    }

    /**
     * Called from the dispatcher, possibly off the main thread, so the dialog is posted to the UI
     * thread. Channels without a connect dialog are ignored.
     */
    @Override
    public void onTaskStatusChanged(String error, final Task b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (b.getChannel()) {
                    case "facebook":
                        showConnectDialog(R.drawable.icon_facebook, "Facebook");
                        break;
                    case "twitter":
                        showConnectDialog(R.drawable.icon_twitter, "Twitter");
                        break;
                    case "instagram":
                        showConnectDialog(R.drawable.icon_instagram, "Instagram");
                        break;
                    case "linkedin":
                        showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                        break;
                }
            }
        });
    }

    /**
     * Image and movie tasks download their media with this activity as listener; other types go
     * straight to the helper's performTask with manualTask set.
     */
    private void performInstagramTask(Task task) {
        if (task.getType().equals("image")) {
            TaskActionHelper.getInstance().downloadImageWithListener(this, task, this);
        } else if (task.getType().equals("movie")) {
            TaskActionHelper.getInstance().downloadMovieWithListener(this, task, this);
        } else {
            manualTask = task;
            TaskActionHelper.getInstance().performTask(this, task);
        }
    }

    /**
     * Share errors for a field are passed to the helper together with the current login.
     */
    @Override
    public void onTaskFieldChanged(String field, Task task) {
        TaskActionHelper.getInstance().handleShareError(this, this, login, field, task);
    }

    @Override
    public void onTaskChanged(Task task, boolean sharing) {
        showError(getString(R.string.generic_error));
    }

    /**
     * LinkedIn tasks are submitted directly, with no activity result to track.
     */
    private void postLinkedinTask(Task task) {
        TaskActionHelper.getInstance().submitTask(task);
    }

    /**
     * WhatsApp image tasks download the image through the helper with manualTask set.
     */
    private void sendWhatsappDefault(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().downloadImage(this, task);
    }

    /**
     * Only image and movie types start a download, each with this activity as listener.
     */
    private void openMediaTask(Task task) {
        if (task.getType().equals("image")) {
            TaskActionHelper.getInstance().downloadImageWithListener(this, task, this);
        } else if (task.getType().equals("movie")) {
            TaskActionHelper.getInstance().downloadMovieWithListener(this, task, this);
        }
    }

    /**
     * Shows the external task warning unless the user turned it off; confirming with the box
     * ticked stores that choice before running the task, and cancelling leaves the task untouched.
     */
    private void performAllExternal(final Task a) {
        if (shouldShowExternalTaskAlert()) {
            showDialog(TaskActionHelper.getInstance().createExternalDialog(this, new TaskActionHelper.ExternalTaskListener() {
                @Override
                public void onConfirm(boolean disable) {
                    if (disable) {
                        disableExternalTaskAlert();
                    }
                    performInstagramTask(a);
                }

                @Override
                public void onCancel() {
                }
            }));
        } else {
            performInstagramTask(a);
        }
    }

    /**
     * Sends the typed reply under "answer", or "" when no message item was built.
     */
    private void submitPollAnswer(Task task) {
        Map<String, String> map = new HashMap<>();
        map.put("answer", answerView != null ? answerView.getText().toString() : "");
        manualTask = task;
        TaskActionHelper.getInstance().submitAnswer(this, task, map);
    }

    /**
     * The dialog is stored in the field before being shown, so both callbacks can dismiss it if it
     * is still showing. A successful login swaps in the perform button and taps it, so the pending
     * action runs without a second tap.
     */
    private void showConnectDialog(int drawable, String channelName) {
        dialog = TaskActionHelper.getInstance().createConnectDialog(this, login, drawable, channelName, new SocialLoginManager.LoginCallback() {
            @Override
            public void onError(String message) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showError(getString(R.string.generic_error));
            }

            @Override
            public void onSuccess() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                connectButton.setVisibility(View.GONE);
                performButton.setVisibility(View.VISIBLE);
                performButton.performClick();
            }
        });
        showDialog(dialog);
    }

    /**
     * The spinner is hidden first in every case. With an error, Facebook tasks restart the share
     * flow and Instagram tasks go to performTask, both with manualTask set; other channels do
     * nothing.
     */
    @Override
    public void onResult(final Task a, String error) {
        hideLoadingSpinner();
        if (error != null) {
            if ("facebook".equals(a.getChannel())) {
                manualTask = a;
                TaskActionHelper.getInstance().shareTask(this, a, new TaskActionHelper.ShareCallback() {
                    @Override
                    public void onSuccess(String text) {
                        TaskActionHelper.getInstance().submitMessageAndShare(null, text, a);
                    }

                    @Override
                    public void onError() {
                        showError(getString(R.string.generic_error));
                    }

                    @Override
                    public void onCancel() {
                        showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
                    }
                });
            } else if ("instagram".equals(a.getChannel())) {
                manualTask = a;
                TaskActionHelper.getInstance().performTask(this, a);
            }
        } else {
            showError(getString(R.string.generic_error));
        }
    }

    /**
     * Rebinds the card whether or not the update succeeded; the child count check in bindTaskView
     * keeps poll rows from being duplicated.
     */
    @Override
    public void onTaskUpdated(final Task task, boolean success) {
        bindTaskView();
    }

    /**
     * WhatsApp message tasks are shared through the helper with manualTask set.
     */
    private void shareViaChannel(Task task) {
        manualTask = task;
        TaskActionHelper.getInstance().shareViaChannel(this, task);
    }
}
