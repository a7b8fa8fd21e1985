/*
 * Restyles a social-task card according to the channel string of its current task, and wires a tap
 * on the preview view to report that task through the callbacks. resetCardStyle first hides the
 * preview and then sends each known channel to one style method. That method may show the preview
 * again, and it paints the icon, the action button and five background panels. Each style method
 * reads the useClearCards boolean resource on every call: when it is true all panels turn white
 * and only the icon and button carry the channel look; otherwise the panels get channel colors or
 * shapes. Unknown channels fall back to the parent's styling.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import app.task.card.actions.TaskCardActions;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

/**
 * Card view holder whose inherited view fields (taskPreview, headerView, bottomView, scrollView,
 * scrollExpandedView, expandedView, socialNetworkIcon, performTaskButton) are all restyled here
 * for each channel.
 */
public class SocialCard extends TaskViewHolder {

    /**
     * The parent constructor runs first, so the inherited view fields are used here only after it
     * has set them up.
     */
    public SocialCard(Context context, TaskCardActions callbacks, boolean clearCopyMessage, View itemView) {
        super(context, callbacks, clearCopyMessage, itemView);

        // The listener reads task when the click happens, not when the card is built, so it
        // reports whichever task the card holds at that moment.
        taskPreview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SocialCard.this.callbacks.reportTask(task);
            }
        });
    }

    /**
     * The channel match is exact and case-sensitive: "Facebook" or " twitter" reaches the default
     * branch, and a null channel makes the String switch throw NullPointerException.
     */
    @Override
    public void resetCardStyle() {
        // Hiding the preview before the switch means a VISIBLE left by an earlier call does not
        // carry over. Only the style methods re-show it, so for "youtube" it stays GONE.
        taskPreview.setVisibility(View.GONE);

        // Every branch passes true. For the four apply*Style methods the preview therefore becomes
        // visible for those channels, the same as in updateThunderclap and updateReward, which
        // show it unconditionally.
        switch (task.getChannel()) {
            case "facebook":
                applyFacebookStyle(true);
                break;
            case "twitter":
                applyTwitterStyle(true);
                break;
            case "instagram":
                applyInstagramStyle(true);
                break;
            // The "whatsapp" and "vimeo" branches call methods with no flag, which always set the
            // preview visible before styling.
            case "whatsapp":
                updateThunderclap();
                break;
            case "linkedin":
                applyLinkedInStyle(true);
                break;
            case "vimeo":
                updateReward();
                break;
            // updateCommentsVisibility never touches taskPreview, so a "youtube" card keeps the
            // GONE set at the top of this method.
            case "youtube":
                updateCommentsVisibility();
                break;
            // Any channel outside the seven cases, including an empty string, gets the parent's
            // resetCardStyle, applied after the preview was already hidden here.
            default:
                super.resetCardStyle();
        }
    }

    /**
     * Unlike the other channels, the non-clear branch uses drawable resources rather than flat
     * colors for the panels, via setBackgroundResource. The light shape goes to the header and
     * expanded view, and the dark shape to bottom, scroll and scroll-expanded.
     */
    void applyInstagramStyle(boolean useGradient) {
        // useGradient only decides whether the preview is shown. With false, the preview keeps
        // whatever visibility it already had, and the styling below is the same either way.
        if (useGradient) {
            taskPreview.setVisibility(View.VISIBLE);
        }
        // The flag is read from the application's boolean resource on each call rather than
        // cached, so both branches set every panel the other branch sets. Switching modes then
        // leaves no stale background.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_instagram);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
            // setCompoundDrawablesWithIntrinsicBounds puts the white icon on the button's left at
            // its natural size. The three zeros leave the top, right and bottom slots without a
            // drawable.
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundResource(R.drawable.shape_instagram);
            bottomView.setBackgroundResource(R.drawable.shape_instagram_dark);
            socialNetworkIcon.setImageResource(R.drawable.item_instagram);
            scrollView.setBackgroundResource(R.drawable.shape_instagram_dark);
            scrollExpandedView.setBackgroundResource(R.drawable.shape_instagram_dark);
            expandedView.setBackgroundResource(R.drawable.shape_instagram);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);
        }
    }

    /**
     * Same layout as the other styles. The non-clear branch uses the blueLinkedin color for header
     * and expanded view and blueLinkedinDark for bottom, scroll and scroll-expanded.
     */
    void applyLinkedInStyle(boolean useGradient) {
        if (useGradient) {
            taskPreview.setVisibility(View.VISIBLE);
        }
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_linkedin);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            // getColor resolves the resource id to an ARGB int through the context's resources.
            // setBackgroundColor replaces any earlier drawable background, such as an Instagram
            // shape left on a reused card.
            headerView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedin));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
            socialNetworkIcon.setImageResource(R.drawable.item_linkedin);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedin));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);
        }
    }

    /**
     * The non-clear branch pairs blueTwitter for the header and expanded view with blueTwitterDark
     * for the other three panels. Button and icon are set in both branches, so mode changes keep
     * them.
     */
    void applyTwitterStyle(boolean useGradient) {
        if (useGradient) {
            taskPreview.setVisibility(View.VISIBLE);
        }
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
            socialNetworkIcon.setImageResource(R.drawable.item_twitter);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitter));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitter));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
            socialNetworkIcon.setImageResource(R.drawable.item_twitter);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);
        }
    }

    /**
     * Mirrors the Twitter style with the blueFacebook and blueFacebookDark colors in the same
     * panel slots. A false flag leaves preview visibility untouched while still fully restyling.
     */
    void applyFacebookStyle(boolean useGradient) {
        if (useGradient) {
            taskPreview.setVisibility(View.VISIBLE);
        }
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
            socialNetworkIcon.setImageResource(R.drawable.item_facebook);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebook));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebook));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
            socialNetworkIcon.setImageResource(R.drawable.item_facebook);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);
        }
    }

    /**
     * Reached from the "vimeo" case. It takes no flag and always shows the preview, then applies
     * the blackVimeo colors, or white panels in clear mode, with the Vimeo icon and button.
     */
    void updateReward() {
        taskPreview.setVisibility(View.VISIBLE);
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_vimeo);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeo));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
            socialNetworkIcon.setImageResource(R.drawable.item_vimeo);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeo));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);
        }
    }

    /**
     * Reached from the "whatsapp" case. Like updateReward it always shows the preview before
     * applying the greenWhatsapp and greenWhatsappDark panel colors, or white panels when
     * useClearCards is true.
     */
    void updateThunderclap() {
        taskPreview.setVisibility(View.VISIBLE);
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_whatsapp);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            headerView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsapp));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
            socialNetworkIcon.setImageResource(R.drawable.item_whatsapp);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsapp));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);
        }
    }

    /**
     * Reached from the "youtube" case. It styles the panels with the redYouTube colors, or white
     * in clear mode, and sets the YouTube icon and button. Because it leaves taskPreview alone,
     * the preview's visibility is whatever the caller set beforehand.
     */
    void updateCommentsVisibility() {
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_youtube);
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            // Header and expanded view get the lighter red, while bottom, scroll and
            // scroll-expanded get redYouTubeDark. This is the same light-and-dark split every
            // other non-clear style uses.
            headerView.setBackgroundColor(context.getResources().getColor(R.color.redYouTube));
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
            socialNetworkIcon.setImageResource(R.drawable.item_youtube);
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
            expandedView.setBackgroundColor(context.getResources().getColor(R.color.redYouTube));
            performTaskButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
            performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);
        }
    }
}
