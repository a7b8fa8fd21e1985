/*
 * Styles a task card for the talkative and publishing channels and picks its icon and button image
 * from the task's type. The constructor colours the five card sections once, white when the
 * useClearCards boolean resource is set and in greens otherwise. resetCardStyle repeats that base
 * colouring and then chooses the icon by channel and type. It falls back to the inherited
 * resetCardStyle for any other channel or type. It uses views inherited from TaskViewHolder, and
 * it reads the task field, so a task must be set before resetCardStyle is called.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import app.task.card.actions.TaskCardActions;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

public class ChannelTaskCard extends TaskViewHolder {

    /**
     * The super call must come first, because it supplies the header, bottom, scroll and expanded
     * views coloured below.
     */
    public ChannelTaskCard(Context context, TaskCardActions callbacks, boolean singlePoint, View button) {
        super(context, callbacks, singlePoint, button);

        // The flag is read from application resources on every call. Clear mode makes all five
        // sections white. Otherwise the header and expanded view get greenTalkative and the other
        // three get greenTalkativeDark.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        }
    }

    @Override
    public void resetCardStyle() {
        // The base colours are applied again before the type switch. A card once styled as checkin
        // has shape backgrounds, and without this step it would keep them when restyled for
        // another type.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            // Only the non-clear branch clears the icon's colour filter and sets a white border.
            // In clear mode the icon keeps whatever filter and border it already had.
            socialNetworkIcon.setColorFilter(null);
            socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));
        }
        // Switching on a String throws NullPointerException when it is null, so the task's channel
        // and type must be non-null here.
        switch (task.getChannel()) {
            // The two channels fall through to the same type handling.
            case "talkative":
            case "publishing":
                switch (task.getType()) {
                    case "open_url":
                        socialNetworkIcon.setImageResource(R.drawable.item_url);
                        // Only a left drawable is set. The zeros mean no drawable on the top,
                        // right or bottom.
                        performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url_white, 0, 0, 0);
                        break;
                    case "read":
                        socialNetworkIcon.setImageResource(R.drawable.item_publish);
                        performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_white, 0, 0, 0);
                        break;
                    case "checkin":
                        // A checkin task outside clear mode replaces the solid colours on all five
                        // sections with the shape_talkative drawable. In clear mode the white set
                        // above stays.
                        if (!MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                            headerView.setBackgroundResource(R.drawable.shape_talkative);
                            bottomView.setBackgroundResource(R.drawable.shape_talkative);
                            scrollView.setBackgroundResource(R.drawable.shape_talkative);
                            scrollExpandedView.setBackgroundResource(R.drawable.shape_talkative);
                            expandedView.setBackgroundResource(R.drawable.shape_talkative);
                        }
                        socialNetworkIcon.setImageResource(R.drawable.ic_pin);
                        performTaskButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
                        performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin, 0, 0, 0);
                        break;
                    // Any other type is styled by the superclass, which runs after the base
                    // colours above.
                    default:
                        super.resetCardStyle();
                        break;
                }

                break;
            default:
                super.resetCardStyle();
                break;
        }
    }
}
