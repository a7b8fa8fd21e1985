/*
 * Binds a list of RankingPlaces for finished rankings into rows. Each row shows the organization's
 * avatar and name, the entry's final score and place, the ranking title and date span, and a
 * won-reward banner. Each view holder keeps the entry it was last bound to, and its buttons pass
 * that entry to the ClosedRankingListener, which AchievementsActivity implements. The list is kept
 * by reference, so the item count follows its current size.
 */
package media.talkative.mobify.views.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;

public class ClosedRankingAdapter extends RecyclerView.Adapter<ClosedRankingAdapter.ClosedRankingViewHolder> {

    private List<RankingPlaces> places;
    private Context context;
    private final ClosedRankingFragment.ClosedRankingListener listener;

    public ClosedRankingAdapter(Context context, List<RankingPlaces> places, ClosedRankingFragment.ClosedRankingListener listener) {
        this.context = context;
        this.places = places;
        this.listener = listener;
    }

    @Override
    public ClosedRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_closed_ranking_item, parent, false);
        return new ClosedRankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClosedRankingViewHolder holder, int position) {
        // Holders are recycled, so every view below is set on each bind, including the branches
        // that clear text.
        final RankingPlaces places = this.places.get(position);
        final Organization organization = places.getOrganization();
        final Ranking ranking = places.getRanking();
        final RankingAccount rankingAccount = places.getRankingAccount();

        // The button listeners set up in the holder's constructor read this field at click time,
        // so it must point at the entry now shown.
        holder.places = places;
        if (organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso.with(context).load(organization.getAvatar()).into(holder.organizationImage);
        } else {
            // Cancelling any pending load stops an earlier row's avatar from arriving in this
            // recycled view after the default image is set.
            Picasso.with(context).cancelRequest(holder.organizationImage);
            holder.organizationImage.setImageResource(R.drawable.item_talkative);
        }
        holder.organizationName.setText(organization.getName());
        int score = 0;
        // A missing ranking account or missing points both end here and show a score of 0; a
        // missing account also leaves the position blank.
        try {
            score = rankingAccount.getPoints().intValue();
        } catch (NullPointerException e) {
            // NO-OP
        }
        // intValue() narrows the points to an int before they fill the new_score_short format.
        holder.score.setText(String.format(context.getString(R.string.new_score_short), score));
        // Appends the ordinal sign to the position, so position 3 shows as 3º. With no account the
        // place is blank.
        holder.placeText.setText(rankingAccount == null ? "" : String.format("%sº", rankingAccount.getPosition()));

        holder.rankingTitle.setText(ranking.getTitle());
        Date openAt = ranking.getOpenAt();
        Date closeAt = ranking.getCloseAt();
        // The date span is shown only when both ends are known. Otherwise the text is cleared so a
        // recycled row keeps no old dates.
        if (openAt != null && closeAt != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
            holder.rankingDate.setText(String.format(context.getString(R.string.date_ranking), dateFormat.format(openAt), dateFormat.format(closeAt)));
        } else {
            holder.rankingDate.setText("");
        }

        boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);
        // The banner shows only when all four conditions hold: an account exists, it has a reward,
        // that reward is not yet rescued, and the hasRewards flag is on. Any one failing hides it
        // with GONE.
        holder.rewardLayout.setVisibility(rankingAccount == null || rankingAccount.getReward() == null || rankingAccount.getRescued() || !hasRewards ? View.GONE : View.VISIBLE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClosedRankingFragment.ClosedRankingListener rowListener = listener;
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Looks up its views once and wires the three buttons. Each button reads the holder's places
     * field when clicked rather than capturing an entry here.
     */
    public class ClosedRankingViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        CircleImageView organizationImage;
        TextView organizationName;
        TextView score;
        TextView placeText;
        View rewardLayout;
        TextView rankingTitle;
        TextView rankingDate;

        RankingPlaces places;

        public ClosedRankingViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            organizationImage = (CircleImageView) this.rootView.findViewById(R.id.img_organization);
            organizationName = (TextView) this.rootView.findViewById(R.id.txt_organization);
            score = (TextView) this.rootView.findViewById(R.id.txt_score);
            placeText = (TextView) this.rootView.findViewById(R.id.txt_place);
            rewardLayout = this.rootView.findViewById(R.id.layout_won_reward);
            rankingTitle = (TextView) this.rootView.findViewById(R.id.txt_ranking_title);
            rankingDate = (TextView) this.rootView.findViewById(R.id.txt_ranking_date);

            // In AchievementsActivity this opens RankingActivity with tab_initial_param 0.
            this.rootView.findViewById(R.id.btn_final_score).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOpenedRankingSelected(places);
                }
            });
            boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);
            // The rewards button is hidden entirely when the hasRewards resource flag is off. When
            // it is shown, AchievementsActivity opens RankingActivity with tab_initial_param 1.
            this.rootView.findViewById(R.id.btn_rewards).setVisibility(hasRewards ? View.VISIBLE : View.GONE);
            this.rootView.findViewById(R.id.btn_rewards).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClosedRankingSelected(places);
                }
            });
            this.rootView.findViewById(R.id.btn_take_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expects the bound entry to have a ranking account. The ranking and the
                    // account's reward go to AchievementsActivity.claimReward, which hands them to
                    // RewardContactSender.
                    listener.claimReward(places.getRanking(), places.getRankingAccount().getReward());
                }
            });
        }
    }
}
