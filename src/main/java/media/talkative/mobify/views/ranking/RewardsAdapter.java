/*
 * Lists a ranking's rewards between a header, holding the ranking's title and period, and a final
 * row with a regulation button. Each reward row shows its image and the place or points it is for.
 * In an open ranking it also shows the description; in a closed one it shows the winners.
 * bindScores adds the winners, showing the first four and the rest when the extra-scores view is
 * tapped. The signed-in user's entry is highlighted and, when rewards are enabled and it is
 * unclaimed, gets a claim button. Claims and regulation requests go to the RewardListener.
 */
package media.talkative.mobify.views.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.models.RewardAccounts;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    private Context context;
    /**
     * Index i is shown at adapter position i + 1.
     */
    private List<RewardAccounts> rewards;
    private Ranking ranking;

    /**
     * Receives showRegulation from the last row and takeReward from a winner's claim button.
     */
    private final RankingRewards.RewardListener listener;

    public RewardsAdapter(Context context, List<RewardAccounts> rewards, Ranking ranking, RankingAccount account, RankingRewards.RewardListener listener) {
        this.context = context;
        this.ranking = ranking;
        this.rewards = rewards;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There are always two rows besides the rewards, the header and the regulation row, so 3
        // rewards give 5 rows.
        return rewards.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 rewards, position 0 is the header, positions 1 to 3 are rewards, and position 4
        // is the regulation row.
        return (position == 0) ? 0 :
                (
                        (position > rewards.size()) ? 2
                                : 1
                );
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 0) {
            // Header with title and date
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_rewards_header, parent, false);
        } else if (viewType == 2) {
            // Regulation button

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_rewards_regulation, parent, false);
        } else {
            // Rewards list

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_rewards_item, parent, false);
        }

        return new RewardViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            // Obtain the ranking params

            Date openAt = ranking.getOpenAt();
            Date closeAt = ranking.getCloseAt();

            // The period needs both dates; otherwise it is blanked so a recycled header keeps no
            // earlier text.
            if (openAt != null && closeAt != null) {
                DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
                holder.dateView.setText(
                        String.format(context.getString(R.string.date_ranking),
                                dateFormat.format(openAt),
                                dateFormat.format(closeAt)));
            } else
                holder.dateView.setText("");

            if ("opened".equals(ranking.getStatus()))
                holder.dateView.setTextColor(context.getResources().getColor(R.color.grayTab));
            else
                holder.dateView.setTextColor(context.getResources().getColor(R.color.redClosed));

            holder.titleView.setText(ranking.getTitle());
        } else if (viewType == 1) {
            holder.reward = rewards.get(position - 1);
            Reward reward = holder.reward.getReward();

            holder.titleText.setText(reward.getTitle());

            // An open ranking shows only the description. Any other status hides it and shows
            // either the winners or the no-winner placeholder.
            if ("opened".equals(ranking.getStatus())) {
                holder.allScoresLayout.setVisibility(View.GONE);
                holder.winnerPlaceholder.setVisibility(View.GONE);

                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(reward.getDescription());
            } else {
                holder.descriptionText.setVisibility(View.GONE);

                List<OtherRankingAccount> rankingAccounts = holder.reward.getOtherRankingAccounts();

                // The winners list is read here and in bindScores without a null check, so a
                // reward in a ranking that is not open must carry a list, though it may be empty.
                if (!rankingAccounts.isEmpty()) {
                    holder.allScoresLayout.setVisibility(View.VISIBLE);
                    holder.winnerPlaceholder.setVisibility(View.GONE);

                    int countScores = 4;

                    // Clearing first keeps winners of a previously bound reward out of a recycled
                    // row; then winners are bound starting at index 0, up to four of them.
                    holder.scoresLayout.removeAllViews();
                    bindScores(holder, holder.reward, 0, countScores);
                } else {
                    holder.allScoresLayout.setVisibility(View.GONE);
                    holder.winnerPlaceholder.setVisibility(View.VISIBLE);
                }
            }

            String rewardType = reward.getType();

            // Only a "unique" reward for first place gets the yellow square; place ranges, points
            // rewards and other places use the standard square.
            if ("unique".equals(rewardType) &&
                    reward.getFirstPosition() == 1L) {
                holder.placeLayout.setBackgroundResource(R.drawable.square_yellow);
            } else
                holder.placeLayout.setBackgroundResource(R.drawable.square_talkative);

            // Without an image URL, any pending load for this recycled view is cancelled and the
            // image cleared to a grey background, so the previous reward's picture does not
            // remain.
            if (reward.getImage() != null && !reward.getImage().isEmpty()) {
                RequestCreator request = Picasso.with(context)
                        .load(reward.getImage());
                request.error(R.color.textLightGrey);
                request.placeholder(R.color.textLightGrey);
                request.into(holder.rewardImage);
            }
            else {
                Picasso.with(context).cancelRequest(holder.rewardImage);
                holder.rewardImage.setImageDrawable(null);
                holder.rewardImage.setBackgroundResource(R.color.textLightGrey);
            }

            // Label and value depend on the type: "unique" shows one place, such as "1º"; "points"
            // shows a score; any other type shows a place range from first to last, such as
            // "2º/5º".
            if ("unique".equals(rewardType)) {
                holder.placeDescriptionText.setText(R.string.reward_place);

                holder.placeText.setText(String.format("%dº", reward.getFirstPosition()));
            } else if ("points".equals(rewardType)) {
                holder.placeDescriptionText.setText(R.string.reward_points);

                int points = 0;

                try {
                    points = reward.getPoints().intValue();
                } catch (NumberFormatException e) {
                    // Do nothing
                }

                holder.placeText.setText(
                        String.format(context.getString(R.string.new_score_short), points));
            } else {
                holder.placeDescriptionText.setText(R.string.reward_places);

                holder.placeText.setText(
                        String.format("%dº/%dº",
                                reward.getFirstPosition(),
                                reward.getLastPosition()));
            }
        }
    }

    /**
     * Adds winner rows for list indices from position up to, but not including, min(count, list
     * size), then shows the extra-scores view only if the list is longer than count. With 6
     * winners, the call with 0 and 4 adds indices 0 to 3 and reveals the extra view. Tapping it
     * calls again with 4 and 6, which adds indices 4 and 5 and, since 6 is not greater than 6,
     * leaves the view hidden.
     */
    private void bindScores(RewardViewHolder holder, RewardAccounts rewardAccounts, int position, int count) {
        int start = position;

        List<OtherRankingAccount> accountList = rewardAccounts.getOtherRankingAccounts();
        int total = accountList.size();
        int end = Math.min(count, total);

        Login login = MobifyApplication.getInstance().getLogin();

        // Hidden on every call and shown again below only while winners remain beyond count.
        holder.extraScoresLayout.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = start; i < end; i++) {
            OtherRankingAccount account = accountList.get(i);

            View view = inflater.inflate(R.layout.view_ranking_rewards_score, holder.scoresLayout, false);

            CircleImageView imgAvatarRanking = (CircleImageView) view.findViewById(R.id.img_avatar);
            TextView txtNameRanking = (TextView) view.findViewById(R.id.txt_name);
            TextView txtScoreRanking = (TextView) view.findViewById(R.id.txt_score);
            Button buttonTakeReward = (Button) view.findViewById(R.id.btn_take_reward);

            // Resource flag that decides whether a claim button can appear at all.
            boolean hasReward = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);

            // The signed-in account is matched by comparing its id, as a string, with the winner's
            // account field.
            if (String.valueOf(login.getAccount().getId()).equals(account.getAccount())) {
                view.setBackgroundResource(R.drawable.bkg_ranking_place);

                // Change the name and score color
                txtNameRanking.setTextColor(context.getResources().getColor(android.R.color.white));
                txtScoreRanking.setTextColor(context.getResources().getColor(android.R.color.white));

                // The claim button appears only on the user's own unclaimed entry when rewards are
                // enabled; a tap reports the ranking and this row's reward to the listener.
                if (!account.getRescued() && hasReward) {
                    buttonTakeReward.setVisibility(View.VISIBLE);

                    buttonTakeReward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.takeReward(ranking, holder.reward.getReward());
                        }
                    });
                }
            }

            int points = 0;

            try {
                points = account.getPoints().intValue();
            } catch (NumberFormatException e) {
                // Do nothing
            }

            // The default avatar shows until the download finishes, or stays if there is no URL.
            if (account.getAvatar128X0() != null && !account.getAvatar128X0().isEmpty()) {
                imgAvatarRanking.setImageResource(R.drawable.ic_avatar_image_default);

                // Now try to load the real image
                Picasso.with(context)
                        .load(account.getAvatar128X0())
                        .into(imgAvatarRanking);
            } else
                imgAvatarRanking.setImageResource(R.drawable.ic_avatar_image_default);

            txtNameRanking.setText(account.getName());
            txtScoreRanking.setText(
                    String.format(context.getString(R.string.new_score_short), points));

            holder.scoresLayout.addView(view);
        }

        // The click handler captures the holder, the list and total, so the second call appends
        // the remaining winners to the same layout without clearing it.
        if (total > count) {
            // Show the remaining scores on demand
            holder.extraScoresLayout.setVisibility(View.VISIBLE);
            holder.extraScoresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindScores(holder, rewardAccounts, count, total);
                }
            });
        }
    }

    /**
     * One holder class for the three row types. The constructor looks up only the views of its own
     * type, so fields belonging to other types stay null.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {

        // Ranking header
        TextView dateView;
        TextView titleView;

        // Regulation
        Button regulationButton;

        // Ranking Item
        // ============
        ImageView rewardImage;

        View placeLayout;
        TextView placeText;
        TextView placeDescriptionText;

        TextView titleText;
        TextView descriptionText;

        View allScoresLayout;
        ViewGroup scoresLayout;

        View extraScoresLayout;

        View winnerPlaceholder;

        /**
         * The reward bound to this row; the claim button reads its Reward at tap time.
         */
        RewardAccounts reward;
        // ============

        public RewardViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                titleView = (TextView) itemView.findViewById(R.id.txt_ranking_title);
                dateView = (TextView) itemView.findViewById(R.id.txt_ranking_date);
            } else if (viewType == 2) {
                regulationButton = (Button) itemView.findViewById(R.id.btn_regulation);

                // Wired once at creation, because the regulation row depends only on the adapter's
                // ranking and listener, not on the bound position.
                regulationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.showRegulation(ranking);
                    }
                });
            } else {
                rewardImage = (ImageView) itemView.findViewById(R.id.img_reward);

                placeLayout = itemView.findViewById(R.id.layout_place);
                placeText = (TextView) itemView.findViewById(R.id.txt_place);
                placeDescriptionText = (TextView) itemView.findViewById(R.id.txt_place_description);

                titleText = (TextView) itemView.findViewById(R.id.txt_title);
                descriptionText = (TextView) itemView.findViewById(R.id.txt_description);

                allScoresLayout = itemView.findViewById(R.id.layout_all_scores);
                scoresLayout = (ViewGroup) itemView.findViewById(R.id.layout_scores);
                extraScoresLayout = itemView.findViewById(R.id.layout_extra_scores);

                winnerPlaceholder = itemView.findViewById(R.id.layout_winner_placeholder);
            }
        }
    }

}
