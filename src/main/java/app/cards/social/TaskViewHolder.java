/*
 * Binds a Task into one card of a RecyclerView list and switches the card between a collapsed and
 * an expanded state. The constructor looks up every child view once, wires the connect and perform
 * buttons, and applies default visibility and colours. bind then fills in the text, images,
 * points, type label, button label and close time. It calls resetCardStyle before attaching the
 * toggle listeners, and calls updateThunderclap, updateCommentsVisibility and updateReward last,
 * because these steps override colours, listeners and button state set earlier. A click on the
 * card expands it to the list's height and locks list scrolling, or collapses it back to
 * wrap-content height and unlocks scrolling; the expand button's tag holds that state and a shared
 * HolderRef records which holder is expanded.
 */
package app.cards.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import app.task.card.actions.TaskCardActions;

import app.timeline.holder.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.components.ScrollLinearLayoutManager;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationSettings;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.DateUtils;
import media.talkative.mobify.utilities.ImageCache;
import media.talkative.mobify.utilities.ShareUtils;
import media.talkative.mobify.utilities.SocialLoginManager;
import media.talkative.mobify.utilities.StringUtils;
import media.talkative.mobify.utilities.TutorialManager;

/**
 * Instances are reused for other tasks, so bind and its helpers reset button text, enabled flags
 * and visibilities before deciding them for the newly bound task.
 */
public class TaskViewHolder extends BaseViewHolder<Task> {

    /**
     * main card views
     */
    public final View cardContainer;
    private final View taskDetailLayout;
    private final ImageView coverImage;
    private final View pointsContainer;
    public final CircleImageView socialNetworkIcon;
    final TextView titleView;
    final TextView typeView;
    final TextView closeAtView;
    final TextView pointsView;
    final TextView organizationView;
    public final CircleImageView organizationAvatar;
    private final ImageView separatorImage;
    private final View taskUpdateContainer;

    /**
     * expand and collapse
     */
    final View headerView;
    final View bottomView;
    /**
     * Its tag is the expand state: Boolean false after construction, true after expand and false
     * after collapse. The toggle listener casts it to boolean, so it must hold a Boolean whenever
     * a click can arrive.
     */
    final View expandButton;
    final View expandedView;
    final View scrollExpandedView;
    final TextView descriptionView;

    final View taskPreview;
    final Button connectButton;
    final Button performTaskButton;

    final View profileLayout;
    final View scrollView;
    private final ImageView coinImage;

    /**
     * Thunderclap
     */
    private final View thunderclapLayout;
    private final ImageView thunderclapIndicator;
    private final Switch thunderclapSwitch;
    private final View thunderclapProgress;
    private final View thunderclapRemainingProgress;
    private final View thunderclapHint;

    /**
     * Extras
     */
    private final View doneLayout;
    private final View pointsLayout;
    private final View commentsLayout;
    private final View commentsCountLayout;
    private final TextView commentsCountView;
    private final TextView commentView;
    private final View rewardLayout;
    private final TextView rewardView;

    public final Context context;
    public final TaskCardActions callbacks;
    /**
     * Set by bind and read at click time by the listeners created in the constructor, so the
     * connect and perform buttons always act on the task bound last, not on one captured when the
     * listener was made.
     */
    public Task task;

    /**
     * Per-network login flags from the "LoginPersistence" preferences, read by isLoginMissing; a
     * key that is absent counts as not logged in.
     */
    private final SharedPreferences loginPrefs;

    /**
     * The item view itself: expand and collapse change its height, and its parent supplies the
     * expanded height and is treated as the RecyclerView.
     */
    private final View rootView;

    /**
     * Looks up each child view once, wires the connect and perform buttons, and applies default
     * visibility and text colours that depend on the useClearCards resource.
     */
    public TaskViewHolder(Context context, TaskCardActions callbacks, boolean isWhatsapp, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        this.callbacks = callbacks;

        cardContainer = itemView.findViewById(R.id.card_container);
        taskDetailLayout = itemView.findViewById(R.id.layout_task_detail);
        coverImage = itemView.findViewById(R.id.coverImage);
        pointsContainer = itemView.findViewById(R.id.container_points);
        organizationAvatar = itemView.findViewById(R.id.organization_holder);
        titleView = itemView.findViewById(R.id.task_title);
        typeView = itemView.findViewById(R.id.task_type);
        socialNetworkIcon = itemView.findViewById(R.id.icon_social_network);
        closeAtView = itemView.findViewById(R.id.task_close_at);
        separatorImage = itemView.findViewById(R.id.image_separator);
        pointsView = itemView.findViewById(R.id.task_points);
        organizationView = itemView.findViewById(R.id.organization);
        taskUpdateContainer = itemView.findViewById(R.id.container_task_update);

        /**
         * Expansion
         */
        headerView = itemView.findViewById(R.id.view_header);
        bottomView = itemView.findViewById(R.id.view_bottom);
        expandButton = itemView.findViewById(R.id.expand_button);

        // Starts collapsed; without this Boolean tag the first click would fail when the toggle
        // listener casts the tag.
        expandButton.setTag(false);

        descriptionView = itemView.findViewById(R.id.task_description);

        taskPreview = itemView.findViewById(R.id.task_preview);
        expandedView = itemView.findViewById(R.id.expanded_view);
        scrollExpandedView = itemView.findViewById(R.id.scroll_expanded_view);
        connectButton = itemView.findViewById(R.id.btn_connect);
        performTaskButton = itemView.findViewById(R.id.btn_perform_task);
        profileLayout = itemView.findViewById(R.id.layout_task_perfil);
        scrollView = itemView.findViewById(R.id.scroll);
        coinImage = itemView.findViewById(R.id.coin);

        thunderclapLayout = itemView.findViewById(R.id.layout_thunderclap);
        thunderclapHint = itemView.findViewById(R.id.hint_thunderclap);
        thunderclapIndicator = itemView.findViewById(R.id.img_thunderclap_indicator);
        thunderclapSwitch = itemView.findViewById(R.id.switch_thunderclap);
        thunderclapProgress = itemView.findViewById(R.id.progress_thunderclap);
        thunderclapRemainingProgress = itemView.findViewById(R.id.progress_remaining_thunderclap);

        doneLayout = itemView.findViewById(R.id.layout_done);
        pointsLayout = itemView.findViewById(R.id.layout_points);
        commentsLayout = itemView.findViewById(R.id.layout_comments);
        commentsCountLayout = itemView.findViewById(R.id.layout_comments_count);
        commentsCountView = itemView.findViewById(R.id.text_view_comments_count);
        commentView = itemView.findViewById(R.id.text_view_comment);
        rewardLayout = itemView.findViewById(R.id.layout_reward);
        rewardView = itemView.findViewById(R.id.text_view_reward);

        // Apply tint to thunderclap icons
        ImageView thunderclapIcon = itemView.findViewById(R.id.img_thunderclap_icon);
        // One wrapped drawable is shared by the header icon and the indicator, so this filter
        // applies to both. LightingColorFilter multiplies each channel by white, which keeps the
        // icon's colours, then adds yellowGold on top.
        Drawable tintedIcon = DrawableCompat.wrap(itemView.getContext().getResources().getDrawable(R.drawable.ic_thunderclap));
        tintedIcon.setColorFilter(new LightingColorFilter(Color.WHITE,
                ContextCompat.getColor(itemView.getContext(), R.color.yellowGold)));
        thunderclapIcon.setImageDrawable(tintedIcon);
        thunderclapIndicator.setImageDrawable(tintedIcon);

        // On click, registers a login callback for the current task. On success the connect button
        // gives way to the perform button and clicks it, so a finished login goes straight on to
        // send the answer; on failure only a generic error message is shown.
        connectButton.setOnClickListener(v -> {
            final SocialLoginManager.LoginCallback callback = new SocialLoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    connectButton.setVisibility(View.GONE);
                    performTaskButton.setVisibility(View.VISIBLE);
                    performTaskButton.performClick();
                }

                @Override
                public void onError(String errorMessage) {
                    callbacks.showMessage(context.getString(R.string.generic_error));
                }
            };
            callbacks.setResultCallback(task, callback);
        });
        // Sends the answer with an empty map of values for whichever task is bound when the button
        // is clicked.
        performTaskButton.setOnClickListener(v -> callbacks.sendAnswer(task, new HashMap<>()));
        taskUpdateContainer.setVisibility(View.GONE);
        //SHOW OR HIDE THINGS HERE
        profileLayout.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);
        taskPreview.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        performTaskButton.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.VISIBLE);

        // Clears any tint and sets a white border on the network icon; resetCardStyle sets its
        // image again on each bind.
        socialNetworkIcon.setColorFilter(null);
        socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));

        final MobifyApplication mobify = MobifyApplication.getInstance();
        // Clear cards get white backgrounds with dark text. Otherwise only the text turns white
        // here, and resetCardStyle supplies the purple backgrounds during bind.
        if (mobify.getBool(R.bool.useClearCards)) {
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            separatorImage.setColorFilter(context.getResources().getColor(R.color.borderProfile));

            organizationView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            typeView.setTextColor(context.getResources().getColor(R.color.grayTab));

            pointsView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            titleView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
        } else {
            organizationView.setTextColor(context.getResources().getColor(android.R.color.white));
            typeView.setTextColor(context.getResources().getColor(android.R.color.white));

            pointsView.setTextColor(context.getResources().getColor(android.R.color.white));
            closeAtView.setTextColor(context.getResources().getColor(android.R.color.white));
            titleView.setTextColor(context.getResources().getColor(android.R.color.white));
        }

        // The card starts collapsed, with the expanded sections hidden until expand shows them.
        bottomView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
        scrollExpandedView.setVisibility(View.GONE);

        cardContainer.setTag(true);
        cardContainer.setVisibility(View.VISIBLE);
        cardContainer.setOnClickListener(null);
        taskDetailLayout.setVisibility(View.GONE);
        socialNetworkIcon.setVisibility(View.VISIBLE);

        commentsLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.VISIBLE);

        ViewCompat.setBackgroundTintList(expandButton, (ColorStateList) null);

        loginPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    }

    /**
     * Shows the thunderclap progress bar when the task's mode is not "task" and its goal is under
     * 100 percent, and blocks both action buttons until the goal is reached. Everything is hidden
     * first, so a reused card loses the state of its previous task. Once the goal is reached, only
     * the small indicator can appear, and only when task.isMeCreateThunderclapWololo() is true.
     */
    private void updateThunderclap() {
        thunderclapLayout.setVisibility(View.GONE);
        thunderclapIndicator.setVisibility(View.INVISIBLE);
        thunderclapHint.setVisibility(View.GONE);

        if (!"task".equals(task.getMode())) {
            if (task.getThunderclapGoalPercent() >= 100) {
                if (task.isMeCreateThunderclapWololo()) {
                    thunderclapIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                thunderclapLayout.setVisibility(View.VISIBLE);
                // Disables both buttons and relabels them as waiting. bind re-enables them and
                // restores their text before calling this method, so a reused card does not stay
                // disabled.
                connectButton.setEnabled(false);
                performTaskButton.setEnabled(false);
                connectButton.setText(R.string.thunderclap_waiting);
                performTaskButton.setText(R.string.thunderclap_waiting);

                // The bar is two LinearLayout children sharing a total weight of 100. With the
                // goal at 40 percent, the filled part gets weight 40 and the remainder gets 60, so
                // the filled part covers 40 percent of the row.
                final float progress = Math.min(100, task.getThunderclapGoalPercent());
                final LinearLayout.LayoutParams progressLp = (LinearLayout.LayoutParams) thunderclapProgress.getLayoutParams();
                progressLp.weight = progress;
                thunderclapProgress.setLayoutParams(thunderclapProgress.getLayoutParams());
                final LinearLayout.LayoutParams remainingProgressLp = (LinearLayout.LayoutParams) thunderclapRemainingProgress.getLayoutParams();
                remainingProgressLp.weight = 100 - progress;
                thunderclapRemainingProgress.setLayoutParams(thunderclapRemainingProgress.getLayoutParams());

                // The listener is attached after setChecked, so restoring the switch state does
                // not go through this binding's listener; later toggles by the user report the new
                // state for the bound task.
                thunderclapSwitch.setChecked(task.isMeCreateThunderclapWololo());
                thunderclapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        callbacks.setTaskChecked(task, isChecked);
                    }
                });

                // The hint stays visible until tutorial 7 is marked viewed, and tapping it calls
                // editTask for this task.
                if (!TutorialManager.isTutorialViewed(7)) {
                    thunderclapHint.setVisibility(View.VISIBLE);
                    thunderclapHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callbacks.editTask(task);
                        }
                    });
                }
            }
        }
    }

    /**
     * When task.isMeCreateWololo() is true, replaces the points row with the done row and forces
     * the light colour scheme regardless of useClearCards. It also stops the card from expanding
     * by removing the toggle listeners and hiding the expand button. bind runs this after
     * attaching those listeners, so the removals stick; run earlier, the listeners would be
     * attached again.
     */
    private void updateCommentsVisibility() {
        // Defaults for tasks where isMeCreateWololo() is false, so a reused card drops the done
        // state of its previous task.
        commentsLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.VISIBLE);

        if (task.isMeCreateWololo()) {
            doneLayout.setVisibility(View.VISIBLE);
            pointsLayout.setVisibility(View.GONE);

            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            separatorImage.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            organizationView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            typeView.setTextColor(context.getResources().getColor(R.color.grayTab));

            pointsView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            titleView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

            profileLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            // The comment section appears only when the task allows comments, and the counter is
            // shown as plain number text.
            if (task.isCanComment()) {
                commentsLayout.setVisibility(View.VISIBLE);
                commentsCountView.setText(String.valueOf(task.getCommentCounter()));
                commentView.setOnClickListener(v -> callbacks.shareTask(task));

                commentsCountLayout.setOnClickListener(v -> callbacks.deleteTask(task));
            }

            cardContainer.setOnClickListener(null);
            bottomView.setOnClickListener(null);
            coverImage.setOnClickListener(null);
            scrollExpandedView.setOnClickListener(null);
            expandButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the reward line only when task.getWololoReward() is not empty. It is hidden first, so
     * a reused card does not keep an older reward.
     */
    private void updateReward() {
        rewardLayout.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(task.getWololoReward())) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardView.setText(task.getWololoReward());
        }
    }

    /**
     * Fills the card for a task at the given adapter position. If holderRef points at this holder,
     * the card is still expanded from an earlier binding, so it is collapsed and the reference
     * cleared. collapse gets a null RecyclerView here, so it leaves the layout manager's scroll
     * lock untouched.
     */
    @Override
    public void bind(Task task, int position, boolean displayOrganization, List<? extends Organization> organizations, HolderRef holderRef) {
        this.task = task;
        if (holderRef.holder == this) {
            this.collapse(null);
            holderRef.holder = null;
        }

        // Takes the first organization whose id equals the task's organization. If none matches,
        // the settings stay null, points are hidden, and the name and avatar views keep what they
        // showed before.
        OrganizationSettings organizationSettings = null;
        for (Organization organization : organizations) {
            if (organization.getId().equals(task.getOrganization())) {
                organizationSettings = organization.getOrganizationSettings();
                if (displayOrganization) {
                    organizationView.setText(organization.getName());
                    if (organization.getAvatar() != null) {
                        // A grey placeholder replaces the previous avatar before Picasso loads the
                        // new one, so a reused card does not briefly show another organization's
                        // picture.
                        organizationAvatar.setImageResource(R.color.textMediumGrey);
                        com.squareup.picasso.Picasso.with(context).load(organization.getAvatar()).into(organizationAvatar);
                    }
                }
                break;
            }
        }

        // Points show only when the organization was found, its points module is on and the task
        // has more than zero points. For 0 or null points the container becomes INVISIBLE, which
        // keeps its space in the layout.
        if (organizationSettings != null && organizationSettings.getModulePoints() && task.getWololoPoints() != null && task.getWololoPoints() > 0L) {
            pointsContainer.setVisibility(View.VISIBLE);
            pointsView.setText(String.valueOf(task.getWololoPoints()));
        } else {
            pointsContainer.setVisibility(View.INVISIBLE);
        }
        // The loading animation stays in the cover until Picasso replaces it; a null or empty
        // cover URL hides the cover entirely.
        coverImage.setImageResource(R.drawable.progress_animation);
        String imageUrl = ImageCache.getCoverUrlForDensity(context, task, Task.class);
        coverImage.setVisibility(View.VISIBLE);
        if (imageUrl == null || imageUrl.isEmpty()) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso.with(context)
                    .load(imageUrl)
                    .into(coverImage);
        }
        // The badge is chosen from the task's points and is set even when the points container is
        // hidden.
        coinImage.setImageResource(ShareUtils.getScoreBadge(task.getWololoPoints()));

        // Passes 255 as the length limit and "..." as the marker for longer titles.
        titleView.setText(StringUtils.truncate(task.getTitle(), 255, "..."));
        descriptionView.setText(task.getDescription());


        // Stays empty when the task has no channel or no type, and in that case the type label is
        // not changed either.
        String buttonText = "";
        if (task.getChannel() == null || task.getType() == null)
            buttonText = "";
        else {
            int buttonResourceId;

            // Maps the task type to the perform button's label. Types not listed, such as "link",
            // "movie" or "review", fall to the share label. "message" and "image" use the reply
            // label only on the "publishing" channel.
            switch (task.getType()) {
                case "like":
                    buttonResourceId = R.string.lite_at;
                    break;
                case "comment":
                    buttonResourceId = R.string.comment_at;
                    break;
                case "watch":
                    buttonResourceId = R.string.watch_at;
                    break;
                case "tweet":
                    buttonResourceId = R.string.tweet_this;
                    break;
                case "retweet":
                    buttonResourceId = R.string.retweet_this;
                    break;
                case "open_url":
                    buttonResourceId = R.string.task_type_link;
                    break;
                case "read":
                    buttonResourceId = R.string.task_type_read;
                    break;
                case "notifications":
                    buttonResourceId = R.string.task_type_activate;
                    break;
                case "avatar":
                case "phone":
                case "born_at":
                case "gender":
                case "cpf":
                case "cni":
                case "addr_cep":
                    buttonResourceId = R.string.save;
                    break;
                case "twitter":
                case "instagram":
                case "facebook":
                case "linkedin":
                    buttonResourceId = R.string.connect;
                    break;
                case "poll":
                case "multipoll":
                    buttonResourceId = R.string.send_reply;
                    break;
                case "checkin":
                    buttonResourceId = R.string.task_type_checkin;
                    break;
                case "message":
                case "image":
                    if (task.getChannel().equals("publishing")) {
                        buttonResourceId = R.string.send_reply;
                    } else {
                        buttonResourceId = R.string.share_at;
                    }
                    break;
                case "share":
                default:
                    buttonResourceId = R.string.share_at;
                    break;
            }
            buttonText = context.getString(buttonResourceId);


            // Picks the small type label. Unlike the button switch, this one has no default, so an
            // unknown type leaves the label text from the previous binding.
            switch (task.getType()) {
                case "like":
                    typeView.setText(R.string.task_type_like);
                    break;
                case "multipoll":
                    typeView.setText(R.string.task_type_poll);
                    break;
                case "comment":
                    typeView.setText(R.string.task_type_coment);
                    break;
                case "share":
                    typeView.setText(R.string.task_type_share);
                    break;
                case "watch":
                    typeView.setText(R.string.task_type_watch);
                    break;
                case "tweet":
                    typeView.setText(R.string.task_type_tweet);
                    break;
                case "retweet":
                    typeView.setText(R.string.task_type_retweet);
                    break;
                case "image":
                case "message":
                    if (task.getChannel().equals("publishing")) {
                        typeView.setText(R.string.task_type_poll);
                    } else {
                        typeView.setText(R.string.task_type_share);
                    }
                    break;

                case "link":
                case "movie":
                    typeView.setText(R.string.task_type_share);
                    break;
                case "open_url":
                    typeView.setText(R.string.task_type_link);
                    break;
                case "read":
                    typeView.setText(R.string.task_type_read);
                    break;
                case "avatar":
                case "phone":
                case "born_at":
                case "gender":
                case "addr_cep":
                case "cpf":
                case "cni":
                case "review":
                case "notifications":
                case "twitter":
                case "instagram":
                case "facebook":
                case "linkedin":
                    typeView.setText(R.string.task_type_profile);
                    break;
                case "poll":
                    typeView.setText(R.string.task_type_poll);
                    break;
                case "checkin":
                    typeView.setText(R.string.task_type_checkin);
                    // Check-in tasks get the target location appended after a blank line,
                    // formatted through the task_checkin_location string.
                    descriptionView.setText(task.getDescription().concat(System.lineSeparator())
                            .concat(System.lineSeparator())
                            .concat(String.format(context.getString(R.string.task_checkin_location), task.getWololoTargetLocation())));
                    break;
            }
        }

        // Restores the labels and enabled state that updateThunderclap may have changed for a
        // previous task; updateThunderclap runs later and disables the buttons again if needed.
        connectButton.setText(R.string.connect);
        performTaskButton.setText(buttonText);
        connectButton.setEnabled(true);
        performTaskButton.setEnabled(true);
        taskUpdateContainer.setVisibility(View.GONE);
        expandButton.setVisibility(View.VISIBLE);

        // The toggle listeners are attached after this call, which clears the card's listeners.
        resetCardStyle();

        // Clicking anywhere in the card should  expand or collapse it
        View.OnClickListener toggleListener = createToggleListener(this, position, task, holderRef);
        // All four click areas share one listener bound to this position and task.
        cardContainer.setOnClickListener(toggleListener);
        bottomView.setOnClickListener(toggleListener);
        coverImage.setOnClickListener(toggleListener);
        scrollExpandedView.setOnClickListener(toggleListener);

        // closeAt is parsed as a timestamp in this pattern, ending in a literal Z, in the GMT
        // zone. A null or malformed value throws, and the catch hides both the time and its
        // separator.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            String closeAt = task.getCloseAt();
            sdf.parse(closeAt);
            // parse has set the formatter's calendar to the parsed instant, so the relative time
            // is read back from it.
            Calendar closeAtCalendar = sdf.getCalendar();
            closeAtView.setText(DateUtils.formatRelativeTime(closeAtCalendar.getTime()));
            separatorImage.setVisibility(View.VISIBLE);
            closeAtView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            closeAtView.setText("");
            separatorImage.setVisibility(View.GONE);
            closeAtView.setVisibility(View.GONE);
        }
        // These run last and in this order. updateCommentsVisibility overrides the colours from
        // resetCardStyle and removes the toggle listeners just attached, and updateThunderclap may
        // disable the buttons enabled above.
        updateThunderclap();
        updateCommentsVisibility();
        updateReward();
    }

    /**
     * Reapplies the base card colours for the current style and the default look of the perform
     * button. It then replaces every card click target with a single listener on the container
     * that calls callbacks.refresh(). Callers that want the toggle behaviour, such as bind, must
     * attach it after this call.
     */
    public void resetCardStyle() {
        final MobifyApplication mobifyApp = MobifyApplication.getInstance();
        if (mobifyApp.getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_user);
            socialNetworkIcon.setColorFilter(null);
            socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));

            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            socialNetworkIcon.setImageResource(R.drawable.item_user);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
        }

        performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_white, 0, 0, 0);

        cardContainer.setOnClickListener(null);
        bottomView.setOnClickListener(null);
        coverImage.setOnClickListener(null);
        scrollExpandedView.setOnClickListener(null);
        taskUpdateContainer.setVisibility(View.VISIBLE);
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.refresh();
            }
        });
        cardContainer.setTag(false);

    }

    /**
     * EXPAND AND COLLAPSE METHODS
     */
    public boolean expand(RecyclerView recyclerView, int position, boolean isChannelMissing) {
        // Stretches the card to the parent's measured height, so the expanded card fills the
        // visible list. The card's previous layout height is kept in the expand button's tag until
        // the true flag replaces it at the end.
        int height = ((ViewGroup) rootView.getParent()).getMeasuredHeight();
        int cardHeight = rootView.getLayoutParams().height;
        expandButton.setTag(cardHeight);

        // Clear cards keep a 16dp side margin and 8dp top and bottom margins; at density 2.0 that
        // is 32 px and 16 px. Other styles drop all margins, so the card runs edge to edge. The
        // cast requires the container to sit in a RelativeLayout.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    this.context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams) cardContainer.getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
        } else {
            ((RelativeLayout.LayoutParams) cardContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // Turns the arrow to -90 degrees over 200 ms; collapse turns it back to 90.
        expandButton.animate().rotation(-90f).setInterpolator(new LinearInterpolator()).setDuration(200);

        rootView.getLayoutParams().height = height;
        rootView.requestLayout();

        // When the toggle listener found the channel's login flag missing, only the connect button
        // shows; otherwise only the perform button shows.
        if (isChannelMissing) {
            connectButton.setVisibility(View.VISIBLE);
            performTaskButton.setVisibility(View.GONE);
        } else {
            performTaskButton.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
        }

        ((FrameLayout.LayoutParams) thunderclapLayout.getLayoutParams()).gravity = Gravity.TOP;

        // Cards with isMeCreateWololo() true keep the expanded view hidden and disabled, while the
        // scrolling part is shown for every task.
        expandedView.setVisibility(task.isMeCreateWololo() ? View.GONE : View.VISIBLE);
        expandedView.setEnabled(!task.isMeCreateWololo());
        scrollExpandedView.setVisibility(View.VISIBLE);
        scrollExpandedView.setEnabled(true);

        scrollView.computeScroll();

        // Handler() posts to the calling thread's Looper. After 10 ms the list scrolls to this
        // card, and 100 ms later scrolling is locked through ScrollLinearLayoutManager, so the
        // list's layout manager must be that class.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(position);
                }

                scrollView.computeScroll();


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {

                            // If the smooth scroll is still running, a one-shot listener waits for
                            // SCROLL_STATE_IDLE, locks scrolling and then removes itself;
                            // otherwise the lock is applied at once.
                            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                            ((ScrollLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(false);
                                            recyclerView.removeOnScrollListener(this);
                                        }
                                    }
                                });
                            } else
                                ((ScrollLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(false);

                        }

                        // Called even when recyclerView is null.
                        callbacks.showEmpty();
                    }
                }, 100);


            }
        }, 10);

        // The expanded flag read by the toggle listener; it replaces the height stored at the
        // start.
        expandButton.setTag(true);


        // Always returns true, so the toggle listener always records this holder as expanded.
        return true;
    }

    /**
     * Reverses expand: margins, wrap-content height, bottom gravity for the thunderclap bar and
     * hidden, disabled expanded views. It unlocks list scrolling only when a RecyclerView is
     * given, calls hideLoading and sets the tag back to false. The height is not taken from the
     * tag that expand stored.
     */
    public void collapse(RecyclerView recyclerView) {
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams) cardContainer.getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
        } else {
            // Non-clear cards get only a 12dp bottom margin, for example 36 px at density 3.0,
            // unlike the zero margins used while expanded.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams) cardContainer.getLayoutParams()).setMargins(0, 0, 0, margin);
        }

        expandButton.animate().rotation(90f).setInterpolator(new LinearInterpolator()).setDuration(200);

        rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.requestLayout();

        ((FrameLayout.LayoutParams) thunderclapLayout.getLayoutParams()).gravity = Gravity.BOTTOM;

        expandedView.setVisibility(View.GONE);
        expandedView.setEnabled(false);
        scrollExpandedView.setVisibility(View.GONE);
        scrollExpandedView.setEnabled(false);

        if (recyclerView != null) {
            ((ScrollLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(true);
        }


        callbacks.hideLoading();
        expandButton.setTag(false);


    }

    /**
     * Builds the click handler that flips the card between its two states, using the expand
     * button's tag as the current state. It hides the soft keyboard first and treats the item's
     * parent as the RecyclerView, so the item must be attached to one when clicked.
     */
    private View.OnClickListener createToggleListener(final TaskViewHolder viewHolder, final int position, Task task, final HolderRef holderRef) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                RecyclerView recyclerView = (RecyclerView) viewHolder.rootView.getParent();
                // false means collapsed: the card expands and, when expand succeeds, this holder
                // is recorded in holderRef so a later bind can collapse it. true means expanded:
                // the card collapses and the reference is cleared.
                if (!((boolean) viewHolder.expandButton.getTag())) {
                    if (viewHolder.expand(recyclerView, position, isChannelLoginMissing(task)))
                        holderRef.holder = viewHolder;
                } else {
                    viewHolder.collapse(recyclerView);
                    holderRef.holder = null;
                }
            }
        };
    }

    /**
     * A null key means no login is needed and returns false. Otherwise the login counts as missing
     * unless the stored flag is true, so a key such as "fb_logged" that was never written returns
     * true.
     */
    private boolean isLoginMissing(String requestedUser) {
        return requestedUser != null && !loginPrefs.getBoolean(requestedUser, false);
    }

    /**
     * Maps each of the four social channels to its login flag key. Every other channel, including
     * those listed just before default, needs no login and returns false.
     */
    private boolean isChannelLoginMissing(Task task) {
        // a task without a channel needs no login, like any unknown channel
        if (task.getChannel() == null) {
            return isLoginMissing(null);
        }
        switch (task.getChannel()) {
            case "facebook":
                return isLoginMissing("fb_logged");
            case "twitter":
                return isLoginMissing("twitter_logged");
            case "instagram":
                return isLoginMissing("insta_logged");
            case "linkedin":
                return isLoginMissing("li_logged");
            case "vimeo":
            case "youtube":
            case "publishing":
            default:
                return isLoginMissing(null);
        }
    }

    /**
     * A mutable box that bind and the toggle listener share, so each can see and clear which
     * holder is expanded.
     */
    public static class HolderRef {
        /**
         * The holder currently expanded
         */
        public TaskViewHolder holder;
    }

}
