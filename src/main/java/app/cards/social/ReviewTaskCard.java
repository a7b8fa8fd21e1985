/*
 * Shows a profile review card on which the user taps like or dislike, and then swaps in a
 * follow-up panel for the answer given. updateReward inflates the review layout asynchronously
 * into profileLayout2. onInflateFinished attaches it, builds the follow-up panels and wires the
 * like and dislike buttons. Each button stores its choice on the task with setmTaskDetail and
 * sends it through callbacks. resetCardStyle only sets updatePending until inflation is done, and
 * onInflateFinished replays it afterwards. After a dislike, the panel collects the ticked feedback
 * options into one newline-separated string and hands it to callbacks.openUrl.
 */
package app.cards.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.task.card.actions.TaskCardActions;

import java.util.HashMap;
import java.util.Map;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

public class ReviewTaskCard extends ProfileTaskView {
    /**
     * This is set only once the review layout is attached and the buttons are wired. Until then
     * likeButton, okLayout and nokLayout are null.
     */
    private boolean inflated;
    /**
     * Records that resetCardStyle was called before inflation finished, so onInflateFinished can
     * run it afterwards.
     */
    private boolean updatePending;
    /**
     * Counts the async inflations still outstanding. updateReward starts one, and the decrement
     * that reaches zero triggers the setup.
     */
    private int pendingInflations;

    private ImageView likeButton;
    private ImageView dislikeButton;

    private View okLayout;
    private View nokLayout;
    private View reviewLayout;
    /**
     * Holds the six tappable option rows. Each row's tag is a Boolean checked flag, and a null tag
     * counts as unchecked.
     */
    private ViewGroup[] optionGroups;

    public ReviewTaskCard(Context context, TaskCardActions callbacks, boolean singlePoint, View button) {
        super(context, callbacks, singlePoint, button);

        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
            typeView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            pointsView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            profileLayout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));

            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
            organizationView.setTextColor(context.getResources().getColor(R.color.greenTalkative));
            typeView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            pointsView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

            profileLayout2.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
        }

        // The card opens already expanded, with the bottom bar, connect button, perform button and
        // description hidden.
        bottomView.setVisibility(View.GONE);
        expandedView.setVisibility(View.VISIBLE);
        scrollExpandedView.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        performTaskButton.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        cardContainer.setTag(false);
    }

    /**
     * removeAllViews runs before addView because Android throws IllegalStateException when a view
     * that already has a parent is added again. Calling this twice would otherwise fail.
     */
    private void updateThunderclap(){
        cardContainer.setVisibility(View.GONE);
        detailLayout.removeAllViews();
        detailLayout.addView(okLayout);
        detailLayout.setVisibility(View.VISIBLE);
    }

    private void updateCommentsVisibility() {
        cardContainer.setVisibility(View.GONE);
        detailLayout.removeAllViews();
        detailLayout.addView(nokLayout);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This needs reviewLayout, which onInflateFinished sets before calling it. Both panels are
     * inflated with attachToRoot false, so they get detailLayout's layout params but are only
     * attached later by the update methods.
     */
    private void showCepSection() {
        likeButton = (ImageView) reviewLayout.findViewById(R.id.image_like);
        dislikeButton = (ImageView) reviewLayout.findViewById(R.id.image_dislike);

        // Layout shown after a positive review
        okLayout = LayoutInflater.from(context).inflate(R.layout.view_task_review_ok, detailLayout, false);
        okLayout.findViewById(R.id.btn_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.clearTasks();
            }
        });
        // refresh runs before clearTasks, unlike "not now", which only clears.
        okLayout.findViewById(R.id.btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.refresh();
                callbacks.clearTasks();
            }
        });

        // Layout shown after a negative review, with selectable feedback options
        nokLayout = LayoutInflater.from(context).inflate(R.layout.view_task_review_nok, detailLayout, false);
        nokLayout.findViewById(R.id.btn_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.clearTasks();
            }
        });

        // A row's child 0 must be an ImageView and child 1 a TextView, or the casts throw. For
        // example, a first tap sees a null tag and so counts as unchecked; it shows the checked
        // icon, turns the text green and stores true. A second tap reverts all three.
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup checkGroup = (ViewGroup) v;
                ImageView checkView = (ImageView) checkGroup.getChildAt(0);
                TextView optionView = (TextView) checkGroup.getChildAt(1);
                boolean wasChecked = checkGroup.getTag() != null && (Boolean) checkGroup.getTag();

                if (!wasChecked) {
                    checkView.setImageResource(R.drawable.ic_check_checked);
                    optionView.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                } else {
                    checkView.setImageResource(R.drawable.ic_check_unchecked);
                    optionView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                }

                checkGroup.setTag(!wasChecked);
            }
        };
        optionGroups = new ViewGroup[]{
                (ViewGroup) nokLayout.findViewById(R.id.check_option1),
                (ViewGroup) nokLayout.findViewById(R.id.check_option2),
                (ViewGroup) nokLayout.findViewById(R.id.check_option3),
                (ViewGroup) nokLayout.findViewById(R.id.check_option4),
                (ViewGroup) nokLayout.findViewById(R.id.check_option5),
                (ViewGroup) nokLayout.findViewById(R.id.check_contactme)
        };

        for (ViewGroup g : optionGroups) {
            g.setOnClickListener(checkListener);
        }

        nokLayout.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, openUrl receives an empty string.
                callbacks.openUrl(getSelectedOptions(optionGroups));
            }
        });
    }

    @Override
    public void updateReward() {
        // The count is set before starting the inflation. AsyncLayoutInflater inflates off the
        // main thread and calls this object's onInflateFinished back on the main thread.
        pendingInflations = 1;
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_review, profileLayout2, this);
    }

    @Override
    public void onInflateFinished(View view, int layoutResId, ViewGroup parent) {

        // Only the review layout is kept for looking up buttons. Any inflated view is still added
        // to its parent.
        if (layoutResId == R.layout.view_task_review) {
            reviewLayout = view;
        }

        // AsyncLayoutInflater does not attach the view itself, so it must be added here.
        parent.addView(view);

        // With one inflation started, the first callback takes the count from 1 to 0 and runs the
        // setup. The less-or-equal check also fires if the count was already at or below zero.
        synchronized (this) {
            pendingInflations--;
            if (pendingInflations <= 0) {
                showCepSection();
                dislikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> answer = new HashMap<>();
                        answer.put("like", "dislike");
                        // The stored flag is what resetCardStyle later reads. False selects the
                        // negative panel.
                        task.setmTaskDetail(false);
                        callbacks.sendAnswer(task, answer);
                    }
                });
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> answer = new HashMap<>();
                        answer.put("like", "like");
                        task.setmTaskDetail(true);
                        callbacks.sendAnswer(task, answer);
                    }
                });

                profileLayout2.setVisibility(View.VISIBLE);

                inflated = true;

                // A restyle requested before inflation runs now, when its views exist, and the
                // flag is cleared so it happens only once.
                if (updatePending) {
                    resetCardStyle();
                    updatePending = false;
                }
            }
        }

    }

    @Override
    public void resetCardStyle() {
        // Before inflation, the panels and buttons do not exist yet, so the request is only
        // recorded.
        if (inflated) {
            switch (task.getChannel()) {
                case "profile":
                    switch (task.getType()) {
                        case "review":
                            // A null detail means the review is not answered yet. Returning leaves
                            // the card unchanged and also skips the superclass styling.
                            if ( task.getmTaskDetail() == null )
                                return;
                            // true, set by like, shows the positive panel. false, set by dislike,
                            // shows the feedback options.
                            if ((Boolean) task.getmTaskDetail()) {
                                updateThunderclap();
                            } else {
                                updateCommentsVisibility();
                            }
                            break;
                        default:
                            super.resetCardStyle();
                            break;
                    }
                    break;
                default:
                    super.resetCardStyle();
                    break;
            }
        } else {
            // Layout not inflated yet; applied once inflation finishes
            updatePending = true;
        }
    }

    /**
     * Joins the text of each ticked row in array order, with a newline after each one. For
     * example, ticking option 2 and "contact me" gives "<text2>\n<contact text>\n". With nothing
     * ticked the result is the empty string.
     */
    private String getSelectedOptions(ViewGroup[] optionGroups) {
        String selectedOptions = "";

        for (ViewGroup g : optionGroups) {
            if (g.getTag()!= null && (Boolean) g.getTag()) {
                TextView optionView = (TextView) g.getChildAt(1);
                selectedOptions += optionView.getText() + "\n";
            }
        }

        return selectedOptions;
    }

    /**
     * Collapse leaves the card's views unchanged.
     */
    @Override
    public void collapse(RecyclerView recyclerView) {

    }

    /**
     * Expand leaves the views unchanged and reports false.
     */
    @Override
    public boolean expand(RecyclerView recyclerView, int position, boolean animated) {
        return false;
    }
}
