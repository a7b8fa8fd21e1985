/*
 * Styles a social card for profile tasks. The constructor picks either clear-card white or the
 * purple profile palette and hides the description. resetCardStyle applies a network-specific
 * style to profile-channel tasks of type twitter, instagram, facebook or linkedin, and hands every
 * other case to SocialCard.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import app.task.card.actions.TaskCardActions;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

public class ProfileTaskCard extends SocialCard {

    public ProfileTaskCard (Context context, TaskCardActions callbacks, boolean isCompleted,
                            View layout) {
        super(context, callbacks, isCompleted, layout);

        // In clear-card mode every background is white and the profile icon is tinted. Otherwise
        // the header, footer and scroll areas use purple profile shades, and the perform button
        // gets the profile button background.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
            profileLayout.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
        }

        // The description is hidden on every profile card, whatever the style.
        descriptionView.setVisibility(View.GONE);
    }

    @Override
    public void resetCardStyle() {

        if (task.getChannel().equals("profile")) {
            // For clear cards the icon tint is removed and the border turned white before the
            // network style is applied.
            if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                socialNetworkIcon.setColorFilter(null);
                socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));
            }

            switch (task.getType()) {
                case "twitter":
                    applyTwitterStyle(false);
                    break;
                case "instagram":
                    applyInstagramStyle(false);
                    break;
                case "facebook":
                    applyFacebookStyle(false);
                    break;
                case "linkedin":
                    applyLinkedInStyle(false);
                    break;
                // Profile tasks of any other type use the parent style.
                default:
                    super.resetCardStyle();
            }
        }
        else {
            // Tasks from any channel other than profile keep the parent style.
            super.resetCardStyle();
        }
    }
}
