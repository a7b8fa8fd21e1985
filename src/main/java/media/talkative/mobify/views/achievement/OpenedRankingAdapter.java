/*
 * Binds RankingPlaces for running rankings into rows with the organization header and points and a
 * badge strip. When a ranking exists, the row also shows its title, dates and a podium of up to
 * four accounts taken from the entry's places list. The podium highlights the slot whose position
 * equals the entry's own ranking account and paints first place yellow. Rows without a ranking
 * show a placeholder instead of the ranking section. Holders are inner classes that use the
 * adapter's context and listener. Their buttons send the holder's last bound entry to the
 * OpenedRankingListener, which AchievementsActivity implements.
 */
package media.talkative.mobify.views.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;

public class OpenedRankingAdapter extends RecyclerView.Adapter<OpenedRankingAdapter.OpenedRankingViewHolder> {

    private List<RankingPlaces> places;
    private Context context;
    private final OpenedRankingFragment.OpenedRankingListener listener;

    public OpenedRankingAdapter(Context context, List<RankingPlaces> places, OpenedRankingFragment.OpenedRankingListener listener) {
        this.context = context;
        this.places = places;
        this.listener = listener;
    }

    @Override
    public OpenedRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_opened_ranking_item, parent, false);
        return new OpenedRankingViewHolder(view);
    }

    /**
     * Fills the four podium slots from the places list in order; with no ranking account the slots
     * and the separator are hidden.
     */
    private void bindTopThree(OpenedRankingViewHolder holder, RankingPlaces places) {
        // bindPodiumPlace compares each slot with this account's position, so the podium is filled
        // only when the account is present.
        RankingAccount rankingAccount = places.getRankingAccount();
        if (rankingAccount != null) {
            bindPodiumPlace(0, places, holder.topPlaceLayout, holder.topPlace, holder.topPlaceName, holder.topPlaceScore, holder.topPlaceAvatar, holder.topPlaceBackground);
            bindPodiumPlace(1, places, holder.firstPlaceLayout, holder.firstPlace, holder.firstPlaceName, holder.firstPlaceScore, holder.firstPlaceAvatar, holder.firstPlaceBackground);
            bindPodiumPlace(2, places, holder.secondPlaceLayout, holder.secondPlace, holder.secondPlaceName, holder.secondPlaceScore, holder.secondPlaceAvatar, holder.secondPlaceBackground);
            bindPodiumPlace(3, places, holder.thirdPlaceLayout, holder.thirdPlace, holder.thirdPlaceName, holder.thirdPlaceScore, holder.thirdPlaceAvatar, holder.thirdPlaceBackground);

            // The separator is shown only for a position of 4 or more; e.g. position 2 hides it
            // and position 7 shows it.
            holder.interPlacesImage.setVisibility(rankingAccount.getPosition() < 4 ? View.GONE : View.VISIBLE);
        } else {
            holder.topPlaceLayout.setVisibility(View.GONE);
            holder.firstPlaceLayout.setVisibility(View.GONE);
            holder.secondPlaceLayout.setVisibility(View.GONE);
            holder.thirdPlaceLayout.setVisibility(View.GONE);
            holder.interPlacesImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final OpenedRankingViewHolder holder, int position) {
        // Holders are recycled, so each bind resets the header, the visibility flags and the
        // ranking views it touches.
        final RankingPlaces places = this.places.get(position);
        final Organization organization = places.getOrganization();
        final Ranking ranking = places.getRanking();

        // The button listeners from the holder's constructor read this at click time, so it must
        // be the entry now shown.
        holder.places = places;
        if (organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso.with(context).load(organization.getAvatar()).into(holder.organizationImage);
        } else {
            // Cancelling a pending request keeps an earlier row's avatar from replacing the
            // default image in this recycled view.
            Picasso.with(context).cancelRequest(holder.organizationImage);
            holder.organizationImage.setImageResource(R.drawable.item_talkative);
        }
        holder.organizationName.setText(organization.getName());
        int score = 0;
        try {
            // Points arrive as text: "42" gives 42, while a value Integer.valueOf cannot parse,
            // such as "4.5", throws NumberFormatException and leaves the score at 0.
            score = Integer.valueOf(organization.getPoints());
        } catch (NumberFormatException e) {
            // NO-OP
        }
        // Uses the new_score format, whereas the closed rows and the podium slots use
        // new_score_short.
        holder.score.setText(String.format(context.getString(R.string.new_score), score));

        // Exactly one of the ranking section and the placeholder is visible, chosen by whether the
        // entry has a ranking.
        holder.rankingLayout.setVisibility(ranking != null ? View.VISIBLE : View.GONE);
        holder.placeholder.setVisibility(ranking == null ? View.VISIBLE : View.GONE);

        // Badges are bound whether or not a ranking exists.
        bindBadges(holder, places);

        if (ranking != null) {
            holder.rankingTitle.setText(ranking.getTitle());
            Date openAt = ranking.getOpenAt();
            Date closeAt = ranking.getCloseAt();
            // Both dates are needed for the span. Otherwise the text is cleared so a recycled row
            // keeps no old dates.
            if (openAt != null && closeAt != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
                holder.rankingDate.setText(String.format(context.getString(R.string.date_ranking), dateFormat.format(openAt), dateFormat.format(closeAt)));
            } else {
                holder.rankingDate.setText("");
            }

            bindTopThree(holder, places);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenedRankingFragment.OpenedRankingListener rowListener = listener;
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Fills up to three badge slots and sums up the rest as a count. E.g. five badges fill all
     * three slots and show "+2", while exactly three hide the extra count. A null or empty list
     * makes the strip INVISIBLE, so it still keeps its space in the layout.
     */
    private void bindBadges(OpenedRankingViewHolder holder, RankingPlaces places) {
        List<Badge> badges = places.getBadges();
        if (badges != null && !badges.isEmpty()) {
            holder.badgesLayout.setVisibility(View.VISIBLE);
            bindBadgeImage(0, places, holder.badge1Image);
            bindBadgeImage(1, places, holder.badge2Image);
            bindBadgeImage(2, places, holder.badge3Image);
            if (badges.size() > 3) {
                holder.extraBadgesLayout.setVisibility(View.VISIBLE);
                holder.extraBadgesText.setText(String.format(Locale.getDefault(), "+%d", badges.size() - 3));
            } else {
                holder.extraBadgesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.badgesLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expects an entry whose badge list is non-null; bindBadges checks that before calling.
     */
    private void bindBadgeImage(int index, RankingPlaces places, CircleImageView badgeImage) {
        List<Badge> badges = places.getBadges();
        // Slots past the list's end become INVISIBLE rather than GONE, so the filled slots keep
        // their positions.
        if (badges.size() > index) {
            Badge badge = badges.get(index);
            badgeImage.setVisibility(View.VISIBLE);
            // The grey fill is set first so a recycled slot never shows the previous badge. It
            // stays as the image when the badge type has no image address.
            badgeImage.setImageResource(R.color.textLightGrey);
            if (badge.getBadgeType() != null && badge.getBadgeType().getImage() != null && !badge.getBadgeType().getImage().isEmpty()) {
                RequestCreator requestBuilder = Picasso.with(context).load(badge.getBadgeType().getImage());
                // Grey also covers the time while the load is in progress and a failed load.
                requestBuilder.placeholder(R.color.textLightGrey);
                requestBuilder.error(R.color.textLightGrey);
                requestBuilder.into(badgeImage);
            }
        } else {
            badgeImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills one podium slot from the account at the given index of the entry's places list, or
     * hides the slot with GONE when the list is shorter. Index 0 is the top slot and indexes 1 to
     * 3 are the next three. Expects a non-null places list and an entry with a ranking account;
     * bindTopThree checks the account.
     */
    private void bindPodiumPlace(int index, RankingPlaces places, View podiumPlaceLayout, TextView place, TextView name, TextView score, CircleImageView image, View placeLayout) {
        List<OtherRankingAccount> accounts = places.getPlaces();
        if (accounts.size() > index) {
            OtherRankingAccount account = accounts.get(index);
            podiumPlaceLayout.setVisibility(View.VISIBLE);
            int scoreValue = 0;
            try {
                // A missing points value throws NullPointerException here, and the slot shows 0.
                scoreValue = account.getPoints().intValue();
            } catch (NullPointerException e) {
                // NO-OP
            }
            score.setText(String.format(context.getString(R.string.new_score_short), scoreValue));
            // E.g. position 2 shows as 2º.
            place.setText(String.format("%sº", account.getPosition()));
            // A null or empty name shows as ---.
            if (account.getName() != null && !account.getName().isEmpty()) {
                name.setText(account.getName());
            } else {
                name.setText("---");
            }
            if (account.getAvatar128X0() != null && !account.getAvatar128X0().isEmpty()) {
                // The default avatar is set before loading so the recycled view does not show
                // another account's avatar while the new one loads.
                image.setImageResource(R.drawable.ic_avatar_image_default);
                Picasso.with(context).load(account.getAvatar128X0()).into(image);
            } else {
                // Cancelling keeps a pending load for an earlier account from overwriting the
                // default avatar.
                Picasso.with(context).cancelRequest(image);
                image.setImageResource(R.drawable.ic_avatar_image_default);
            }
            // equals compares the two position values. The slot holding the entry's own position
            // gets green text and the highlight circle; e.g. own position 3 and slot position 3
            // are highlighted, while slot position 4 gets grey.
            if (account.getPosition().equals(places.getRankingAccount().getPosition())) {
                name.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                score.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                placeLayout.setBackgroundResource(R.drawable.circle_talkative);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                score.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                placeLayout.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));
            }
            // Checked after the branch above, so first place always gets the yellow circle. When
            // first place is also the entry's own position, its text stays green.
            if (account.getPosition() == 1L) {
                placeLayout.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
            }
        } else {
            podiumPlaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so its constructor and click listeners use the adapter's context and
     * listener. The context is assigned in the adapter's constructor before any holder is created.
     */
    public class OpenedRankingViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        CircleImageView organizationImage;
        TextView organizationName;
        TextView score;
        View rankingLayout;
        View placeholder;

        TextView rankingTitle;
        TextView rankingDate;

        View topPlaceLayout;
        TextView topPlace;
        TextView topPlaceName;
        TextView topPlaceScore;
        CircleImageView topPlaceAvatar;
        View topPlaceBackground;

        View firstPlaceLayout;
        TextView firstPlace;
        TextView firstPlaceName;
        TextView firstPlaceScore;
        CircleImageView firstPlaceAvatar;
        View firstPlaceBackground;

        View secondPlaceLayout;
        TextView secondPlace;
        TextView secondPlaceName;
        TextView secondPlaceScore;
        CircleImageView secondPlaceAvatar;
        View secondPlaceBackground;

        View thirdPlaceLayout;
        TextView thirdPlace;
        TextView thirdPlaceName;
        TextView thirdPlaceScore;
        CircleImageView thirdPlaceAvatar;
        View thirdPlaceBackground;

        ImageView interPlacesImage;

        View badgesLayout;
        View extraBadgesLayout;
        CircleImageView badge1Image;
        CircleImageView badge2Image;
        CircleImageView badge3Image;
        TextView extraBadgesText;

        RankingPlaces places;

        public OpenedRankingViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            organizationImage = (CircleImageView) this.rootView.findViewById(R.id.img_organization);
            organizationName = (TextView) this.rootView.findViewById(R.id.txt_organization);
            score = (TextView) this.rootView.findViewById(R.id.txt_score);
            rankingLayout = this.rootView.findViewById(R.id.layout_ranking);
            placeholder = this.rootView.findViewById(R.id.placeholder);

            rankingTitle = (TextView) this.rootView.findViewById(R.id.txt_ranking_title);
            rankingDate = (TextView) this.rootView.findViewById(R.id.txt_ranking_date);

            // Each podium slot is an included layout with the same child ids, so the children are
            // looked up within the slot's layout, not the whole row.
            topPlaceLayout = this.rootView.findViewById(R.id.layout_top_place);
            topPlace = (TextView) topPlaceLayout.findViewById(R.id.txt_place);
            topPlaceName = (TextView) topPlaceLayout.findViewById(R.id.txt_name);
            topPlaceScore = (TextView) topPlaceLayout.findViewById(R.id.txt_score);
            topPlaceAvatar = (CircleImageView) topPlaceLayout.findViewById(R.id.img_avatar);
            topPlaceBackground = topPlaceLayout.findViewById(R.id.view_place);
            // Initial circles are yellow for the top slot and grey for the rest; bindPodiumPlace
            // sets them again on each bind.
            topPlaceBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));

            firstPlaceLayout = this.rootView.findViewById(R.id.layout_1place);
            firstPlace = (TextView) firstPlaceLayout.findViewById(R.id.txt_place);
            firstPlaceName = (TextView) firstPlaceLayout.findViewById(R.id.txt_name);
            firstPlaceScore = (TextView) firstPlaceLayout.findViewById(R.id.txt_score);
            firstPlaceAvatar = (CircleImageView) firstPlaceLayout.findViewById(R.id.img_avatar);
            firstPlaceBackground = firstPlaceLayout.findViewById(R.id.view_place);
            firstPlaceBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));

            secondPlaceLayout = this.rootView.findViewById(R.id.layout_2place);
            secondPlace = (TextView) secondPlaceLayout.findViewById(R.id.txt_place);
            secondPlaceName = (TextView) secondPlaceLayout.findViewById(R.id.txt_name);
            secondPlaceScore = (TextView) secondPlaceLayout.findViewById(R.id.txt_score);
            secondPlaceAvatar = (CircleImageView) secondPlaceLayout.findViewById(R.id.img_avatar);
            secondPlaceBackground = secondPlaceLayout.findViewById(R.id.view_place);
            secondPlaceBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));

            thirdPlaceLayout = this.rootView.findViewById(R.id.layout_3place);
            thirdPlace = (TextView) thirdPlaceLayout.findViewById(R.id.txt_place);
            thirdPlaceName = (TextView) thirdPlaceLayout.findViewById(R.id.txt_name);
            thirdPlaceScore = (TextView) thirdPlaceLayout.findViewById(R.id.txt_score);
            thirdPlaceAvatar = (CircleImageView) thirdPlaceLayout.findViewById(R.id.img_avatar);
            thirdPlaceBackground = thirdPlaceLayout.findViewById(R.id.view_place);
            thirdPlaceBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));

            interPlacesImage = (ImageView) this.rootView.findViewById(R.id.img_inter_places);

            badgesLayout = this.rootView.findViewById(R.id.layout_badges);
            extraBadgesLayout = this.rootView.findViewById(R.id.layout_extra_badges);
            badge1Image = (CircleImageView) this.rootView.findViewById(R.id.img_badge1);
            badge2Image = (CircleImageView) this.rootView.findViewById(R.id.img_badge2);
            badge3Image = (CircleImageView) this.rootView.findViewById(R.id.img_badge3);
            extraBadgesText = (TextView) this.rootView.findViewById(R.id.txt_extra_badges);

            // This button, the rewards button and the badge strip read the holder's places field
            // at click time. In AchievementsActivity they open, in that order, RankingActivity on
            // tab 0, RankingActivity on tab 1, and OrgAchievementsActivity.
            this.rootView.findViewById(R.id.btn_partial_score).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openOpenedRanking(places);
                }
            });
            boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);
            // The rewards button is hidden with GONE when the hasRewards flag is off.
            this.rootView.findViewById(R.id.btn_rewards).setVisibility(hasRewards ? View.VISIBLE : View.GONE);
            this.rootView.findViewById(R.id.btn_rewards).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openClosedRanking(places);
                }
            });
            badgesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openOrgAchievements(places);
                }
            });
        }
    }
}
