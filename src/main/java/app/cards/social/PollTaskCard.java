/*
 * Renders a poll-style task card whose body is one of four answer forms, chosen by the task's
 * channel and type: a single-choice list, a multi-choice list, a free-text answer or a picked
 * image. The constructor starts ten asynchronous inflations each of single-choice and multi-choice
 * rows. onInflateFinished counts those down and sets the matching ready flag. resetCardStyle
 * renders at once when the rows are ready; otherwise it sets renderPending, and the last inflation
 * callback runs it again. Each renderer first hides the other forms, then rebinds the perform
 * button so that it passes the collected answer to callbacks.sendAnswer.
 */
package app.cards.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import androidx.core.view.ViewCompat;

import d.j.a.l.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.card.actions.TaskCardActions;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

public class PollTaskCard extends TaskViewHolder implements AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * Created on first use by updateThunderclap and reused afterwards; it stays null until a text
     * task is shown.
     */
    private View messageView;
    /**
     * Created on first use by updateReward and reused afterwards; it stays null until an image
     * task is shown.
     */
    private View imageView;

    /**
     * Label text of the tapped single-choice row. It is reset to null on each render, so sending
     * without a tap puts null under "option".
     */
    private String selectedPollOption;
    /**
     * Inflated single-choice rows, in the order their inflation finished. The list only grows, and
     * rows beyond the current option count stay hidden.
     */
    private List<ViewGroup> pollOptionViews;
    /**
     * Number of inflations still outstanding in the current batch; the rows count as ready once it
     * drops to zero.
     */
    private int pollOptionCount;

    /**
     * The tapped label views, in tap order; a row counts as selected when its label view is in
     * this list.
     */
    private List<TextView> selectedMultiPollOptions;
    private List<ViewGroup> multiPollOptionViews;
    private int multiPollOptionCount;

    /**
     * Set when a render is requested before its rows exist. Both row kinds share it, so whichever
     * batch finishes first clears it and reruns resetCardStyle, which sets it again if its own
     * rows are still missing.
     */
    private boolean renderPending;
    private boolean pollReady;
    private boolean multiPollReady;
    private final ViewGroup taskLayout;

    public PollTaskCard(Context context, TaskCardActions callbacks,
                        boolean isCompleted, View layout) {
        super(context, callbacks, isCompleted, layout);

        // Container that receives the answer rows and the text and image views. Its click listener
        // is cleared, and so is the scroll view's.
        taskLayout = layout.findViewById(R.id.layout_task_perfil);
        taskLayout.setOnClickListener(null);
        scrollView.setOnClickListener(null);
        performTaskButton.setBackgroundResource(R.drawable.btn_rounded_green);
        performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
        ViewCompat.setBackgroundTintList(expandButton, androidx.core.content.ContextCompat.getColorStateList(context, R.color.textLightGrey));

        // In clear-card mode every surface is white and the poll icon is tinted. Otherwise the
        // card uses the app background color with dark text, and the later white call on
        // expandedView is the one that takes effect.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_poll);
            socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            taskLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.background));
            socialNetworkIcon.setImageResource(R.drawable.item_poll);
            socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.background));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.background));
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.background));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.background));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            pointsView.setTextColor(context.getResources().getColor(R.color.greenTalkative));
            typeView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            organizationView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAtView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            taskLayout.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
        }

        taskLayout.setVisibility(View.VISIBLE);

        titleView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
        descriptionView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

        // The separator is tinted only in the non-clear style.
        if (!MobifyApplication.getInstance().getBool(R.bool.useClearCards))
            ((ImageView) layout.findViewById(R.id.image_separator)).setColorFilter(context.getResources().getColor(R.color.borderProfile));

        // Both row pools are started up front, whatever the task type, so the first render usually
        // finds its rows ready.
        initPollOptions();
        initMultiPollOptions();
    }

    @Override
    public void onInflateFinished(View view, int layoutResourceId, ViewGroup parent) {
        // AsyncLayoutInflater hands the view back unattached, so it is added to the parent here
        // and kept hidden until a render shows it.
        if (parent != null) {
            view.setVisibility(View.GONE);
            parent.addView(view);
        }

        // Rows are told apart by layout id; any other id is counted as a single-choice row.
        if (layoutResourceId == R.layout.view_task_multipoll_item) {
            multiPollOptionViews.add((ViewGroup) view);

            // The count, the ready flag and the pending flag are updated together under the card's
            // lock, so a finishing batch and a render decision see a consistent state.
            synchronized (this) {
                multiPollOptionCount--;
                // Example: a batch of 10 reaches 0 on the tenth callback, and only then is a
                // deferred render retried.
                if (multiPollOptionCount <= 0) {
                    multiPollReady = true;
                    if (renderPending) {
                        renderPending = false;
                        resetCardStyle();
                    }
                }
            }
        } else {
            pollOptionViews.add((ViewGroup) view);

            synchronized (this) {
                pollOptionCount--;
                if (pollOptionCount <= 0) {
                    pollReady = true;
                    if (renderPending) {
                        renderPending = false;
                        resetCardStyle();
                    }
                }
            }
        }
    }

    @Override
    public void resetCardStyle() {

        // Only the talkative and publishing channels get the custom answer forms. Every other
        // channel, and any unknown type within those two channels, falls back to the parent style.
        switch (task.getChannel()) {
            case "talkative":
            case "publishing":
                switch (task.getType()) {
                    case "poll":
                        // If the rows are not inflated yet, the render is deferred to
                        // onInflateFinished.
                        if (pollReady)
                            showPollTask();
                        else
                            renderPending = true;
                        break;
                    case "multipoll":
                        if (multiPollReady)
                            updateCommentsVisibility();
                        else
                            renderPending = true;
                        break;
                    case "message":
                        updateThunderclap();
                        break;
                    case "image":
                        updateReward();
                        break;
                    default:
                        super.resetCardStyle();
                }
                break;
            default:
                super.resetCardStyle();
                break;
        }
    }

    /**
     * Ten rows is the starting pool; updateCommentsVisibility inflates more when a task has more
     * options.
     */
    private void initMultiPollOptions() {
        createMultiPollOptions(10);
    }

    /**
     * Ten rows is the starting pool; showPollTask inflates more when a task has more options.
     */
    private void initPollOptions() {
        createPollOptions(10);
    }

    /**
     * Resets the outstanding count to count while keeping rows already in the list. It then starts
     * one async inflation per row into taskLayout, with this card as the callback.
     */
    private void createMultiPollOptions(int count) {
        multiPollOptionCount = count;
        if (multiPollOptionViews == null)
            multiPollOptionViews = new ArrayList<>();

        for (int i = 0; i < multiPollOptionCount; i++) {
            new AsyncLayoutInflater(context)
                    .inflate(R.layout.view_task_multipoll_item, taskLayout, this);
        }
    }

    /**
     * Same batching as createMultiPollOptions, but for single-choice rows.
     */
    private void createPollOptions(int count) {
        pollOptionCount = count;
        if (pollOptionViews == null)
            pollOptionViews = new ArrayList<>();

        for (int i = 0; i < pollOptionCount; i++) {
            new AsyncLayoutInflater(context)
                    .inflate(R.layout.view_task_poll_item, taskLayout, this);
        }
    }

    /**
     * Free-text answer form. The answer view is emptied on every render, and the perform button
     * sends its current text under "answer".
     */
    private void updateThunderclap() {
        hideTaskViews();

        if (messageView == null) {
            messageView = LayoutInflater.from(context).inflate(R.layout.view_task_message_item, taskLayout, false);
            taskLayout.addView(messageView);
        }

        final TextView answerView = messageView.findViewById(R.id.txt_answer);
        answerView.setText("");

        performTaskButton.setOnClickListener((View performTaskView) -> {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("answer", answerView.getText().toString());
            callbacks.sendAnswer(task, parameters);
        });

        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Single-choice renderer; it reuses inflated rows and inflates more when the task has more
     * options than there are rows.
     */
    private void showPollTask() {
        hideTaskViews();

        String[] options = task.getWololoTargetOptions();

        // Worked case: 12 options with 10 rows inflates 2 more and marks the rows not ready and
        // the render pending. After both callbacks the count reaches 0, pollReady is set, and
        // resetCardStyle runs this method again, now with 12 rows.
        if (options.length > pollOptionViews.size()) {
            pollReady = false;
            renderPending = true;
            createPollOptions(options.length - pollOptionViews.size());
        } else {
            // Radio behaviour: every row is reset to unchecked grey, then the tapped container is
            // checked and darkened, and its label text is stored.
            View.OnClickListener listener = (View item) -> {
                // Deselect everything first
                for (ViewGroup option : pollOptionViews) {
                    // Each row layout must hold a container at child 0, whose child 0 is the check
                    // image and child 1 the label; otherwise these casts fail.
                    ViewGroup optionContainer = (ViewGroup) option.getChildAt(0);
                    ImageView optionCheckImage = (ImageView) optionContainer.getChildAt(0);
                    TextView optionLabel = (TextView) optionContainer.getChildAt(1);
                    optionCheckImage.setImageResource(R.drawable.ic_radio_unchecked);
                    optionLabel.setTextColor(context.getResources().getColor(R.color.textLightGrey));
                }

                ViewGroup optionContainer = (ViewGroup) item;
                ImageView optionCheckImage = (ImageView) optionContainer.getChildAt(0);
                TextView optionLabel = (TextView) optionContainer.getChildAt(1);
                optionCheckImage.setImageResource(R.drawable.ic_radio_checked);
                optionLabel.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                selectedPollOption = optionLabel.getText().toString();
            };

            // Clears the previous task's selection before the rows are relabelled.
            selectedPollOption = null;
            // Rows are reused in list order: row i gets option i and starts unchecked.
            for (int i = 0; i < options.length; i++) {
                ViewGroup option = pollOptionViews.get(i);
                option.setVisibility(View.VISIBLE);
                ViewGroup optionContainer = (ViewGroup) option.getChildAt(0);
                ImageView optionCheckImage = (ImageView) optionContainer.getChildAt(0);
                TextView optionLabel = (TextView) optionContainer.getChildAt(1);
                optionContainer.setOnClickListener(listener);
                optionLabel.setText(options[i]);
                optionCheckImage.setImageResource(R.drawable.ic_radio_unchecked);
                optionLabel.setTextColor(context.getResources().getColor(R.color.textLightGrey));
            }

            // Leftover rows from earlier, larger tasks are hidden.
            for (int i = options.length; i < pollOptionViews.size(); ++i) {
                View option = pollOptionViews.get(i);
                option.setVisibility(View.GONE);
            }
        }

        // Bound in both branches, so the button is live even while extra rows are still inflating.
        performTaskButton.setOnClickListener((View performTaskView) -> {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("option", selectedPollOption);
            callbacks.sendAnswer(task, parameters);
        });
    }

    /**
     * Hides every form so that each renderer starts from an empty body; views created on demand
     * are skipped while still null.
     */
    private void hideTaskViews() {
        if (pollOptionViews != null) {
            for (View view : pollOptionViews) {
                view.setVisibility(View.GONE);
            }
        }
        if (multiPollOptionViews != null) {
            for (View view : multiPollOptionViews) {
                view.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Multi-choice renderer; it mirrors showPollTask, using checkboxes and a list of selected
     * labels.
     */
    private void updateCommentsVisibility() {
        hideTaskViews();

        String[] options = task.getWololoTargetOptions();

        // For a multipoll task, the need for more rows is measured against the multi-choice pool;
        // extra rows are requested from that pool in either branch.
        boolean shouldCreateMore = false;
        if (task.getType().equals("multipoll")) {
            if (options.length > multiPollOptionViews.size()) {
                shouldCreateMore = true;
            }
        } else {
            if (options.length > pollOptionViews.size()) {
                shouldCreateMore = true;
            }
        }

        if (shouldCreateMore) {
            multiPollReady = false;
            renderPending = true;
            createMultiPollOptions(options.length - multiPollOptionViews.size());
        } else {
            // Toggle: tapping a selected label unchecks it and removes it, while tapping any other
            // label checks it and appends it, so the list keeps tap order.
            View.OnClickListener listener = (View item) -> {
                ViewGroup optionContainer = (ViewGroup) item;
                ImageView optionCheckImage = (ImageView) optionContainer.getChildAt(0);
                TextView optionLabel = (TextView) optionContainer.getChildAt(1);

                if (selectedMultiPollOptions.contains(optionLabel)) {
                    optionCheckImage.setImageResource(R.drawable.ic_check_unchecked);
                    optionLabel.setTextColor(context.getResources().getColor(R.color.textLightGrey));
                    selectedMultiPollOptions.remove(optionLabel);
                } else {
                    optionCheckImage.setImageResource(R.drawable.ic_check_checked);
                    optionLabel.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                    selectedMultiPollOptions.add(optionLabel);
                }
            };

            // A new list on every render drops selections left over from a previous task.
            selectedMultiPollOptions = new ArrayList<>();

            for (int i = 0; i < options.length; i++) {
                ViewGroup option = multiPollOptionViews.get(i);
                option.setVisibility(View.VISIBLE);

                ViewGroup optionContainer = (ViewGroup) option.getChildAt(0);
                ImageView optionCheckImage = (ImageView) optionContainer.getChildAt(0);
                TextView optionLabel = (TextView) optionContainer.getChildAt(1);
                optionContainer.setOnClickListener(listener);
                optionLabel.setText(options[i]);
                optionCheckImage.setImageResource(R.drawable.ic_check_unchecked);
                optionLabel.setTextColor(context.getResources().getColor(R.color.textLightGrey));
            }

            for (int i = options.length; i < multiPollOptionViews.size(); ++i) {
                View option = multiPollOptionViews.get(i);
                option.setVisibility(View.GONE);
            }
        }

        performTaskButton.setOnClickListener((View performTaskView) -> {
            // Builds an array string from the selected labels in tap order; for example, tapping
            // Yes and then No gives ["Yes","No"]. With nothing selected, "options" is sent as
            // null.
            StringBuilder answerArray = new StringBuilder();
            String answer = null;
            if (selectedMultiPollOptions != null && selectedMultiPollOptions.size() > 0) {
                answerArray.append("[");
                for (int i = 0; i < selectedMultiPollOptions.size(); i++) {
                    if (i > 0) answerArray.append(",");
                    TextView selectedOption = selectedMultiPollOptions.get(i);
                    // Escape backslashes and quotes so the option text stays a valid JSON string
                    String optionText = selectedOption.getText().toString()
                            .replace("\\", "\\\\")
                            .replace("\"", "\\\"");
                    answerArray.append("\"").append(optionText).append("\"");
                }
                answer = answerArray.append("]").toString();
            }
            Map<String, String> parameters = new HashMap<>();
            parameters.put("options", answer);
            callbacks.sendAnswer(task, parameters);
        });
    }

    /**
     * Image answer form. photoView's tag holds the value sent as "file" (empty when no image is
     * loaded), and photoBadge's Boolean tag records whether an image is loaded.
     */
    private void updateReward() {
        hideTaskViews();

        if (imageView == null) {
            imageView = LayoutInflater.from(context).inflate(R.layout.view_task_image_item, taskLayout, false);
            taskLayout.addView(imageView);
        }

        final ImageView photoView = imageView.findViewById(R.id.photo_holder);
        final ImageView photoBadge = imageView.findViewById(R.id.photo_badge);

        // Both tags are reset on every render, so an image from a previous task is not sent.
        photoView.setTag("");
        photoBadge.setTag(false);

        photoView.setOnClickListener((View item) -> {
            // A tap while an image is loaded clears it back to the placeholder; a tap without one
            // asks callbacks.loadImage for an image.
            if ((Boolean) photoBadge.getTag()) {
                photoView.setImageResource(R.drawable.square_bonus_on);
                photoBadge.setImageResource(R.drawable.item_pic);
                photoBadge.setTag(false);
                photoView.setTag("");
            } else {
                b_2 listener = image -> {
                    // A null image.b() takes the success path: the bitmap from image.a() is shown
                    // and image.c() becomes the tag that is sent later. Any other result shows the
                    // generic error and resets the view to the placeholder.
                    if (image.b() == null) {
                        photoView.setImageBitmap(image.a());
                        photoView.setTag(image.c());
                        photoBadge.setImageResource(R.drawable.ic_remove_pic);
                        photoBadge.setTag(true);
                    } else {
                        callbacks.showMessage(context.getString(R.string.generic_error));
                        photoView.setImageResource(R.drawable.square_bonus_on);
                        photoBadge.setImageResource(R.drawable.item_pic);
                        photoBadge.setTag(false);
                        photoView.setTag("");
                    }
                };

                callbacks.loadImage(listener);
            }
        });

        performTaskButton.setOnClickListener((View performTaskView) -> {
            // A null tag is sent as an empty string.
            String base64 = photoView.getTag() != null ? photoView.getTag().toString() : "";
            Map<String, String> parameters = new HashMap<>();
            parameters.put("file", base64);
            callbacks.sendAnswer(task, parameters);
        });

        imageView.setVisibility(View.VISIBLE);
    }

}
