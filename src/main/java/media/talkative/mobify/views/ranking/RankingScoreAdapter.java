/*
 * Lists a ranking's participants under a header with the ranking's title and period, optionally
 * followed by a loading row that requests the next page. getItemViewType maps positions to types:
 * 0 is the header, 1 to accounts.size() are participants, and the position after them is the
 * loading row, present only while hasMore is true. Binding the loading row calls
 * listener.onLoadMore. appendAccounts then adds the received page to the same list and updates
 * hasMore. The viewer's own entry, recognised by its ranking position, is drawn in the highlight
 * colours.
 */
package media.talkative.mobify.views.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.talkative.mobify.R;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;

public class RankingScoreAdapter extends RecyclerView.Adapter<RankingScoreAdapter.ScoreViewHolder> {

    /**
     * True while more participants can be fetched; it adds the loading row to the item count.
     */
    private boolean hasMore;
    private Context context;
    /**
     * List that appendAccounts grows; index i is shown at adapter position i + 1.
     */
    private List<OtherRankingAccount> accounts;
    private Ranking ranking;
    /**
     * The viewer's own ranking entry; its position is compared with each row's position to choose
     * the highlight.
     */
    private RankingAccount account;
    private RankingScores.ListenerAdapter listener;

    public RankingScoreAdapter(Context context, List<OtherRankingAccount> accounts, Ranking ranking, RankingAccount account,
                               boolean hasMore, RankingScores.ListenerAdapter listener) {

        this.context = context;
        this.ranking = ranking;
        this.account = account;
        this.accounts = accounts;
        this.hasMore = hasMore;
        this.listener = listener;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 0) {
            // Header with title and date
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_score_header, parent, false);
        } else if (viewType == 2) {
            // Loading
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_loading, parent, false);
        } else {
            // Scores list

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_score_item, parent, false);
        }

        // The view type is passed on so the holder looks up only the views its layout contains.
        return new ScoreViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // The loading row triggers the next page when the RecyclerView binds it, which happens as
        // it comes into view at the end of the list.
        if (viewType == 2) {
            listener.onLoadMore();
        } else if (viewType == 0) {
            // Obtain the ranking params

            Date openAt = ranking.getOpenAt();
            Date closeAt = ranking.getCloseAt();

            // The period text needs both dates; if either is missing, the text is blanked so a
            // recycled header shows no earlier period.
            if (openAt != null && closeAt != null) {
                DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
                holder.dateText.setText(
                        String.format(context.getString(R.string.date_ranking),
                                dateFormat.format(openAt),
                                dateFormat.format(closeAt)));
            } else
                holder.dateText.setText("");

            // Any status other than "opened", including null, shows the period in the closed
            // colour.
            if ("opened".equals(ranking.getStatus()))
                holder.dateText.setTextColor(context.getResources().getColor(R.color.grayTab));
            else
                holder.dateText.setTextColor(context.getResources().getColor(R.color.redClosed));

            holder.titleText.setText(ranking.getTitle());
        } else if (viewType == 1) {
            // Position 1 maps to accounts index 0, because position 0 is the header.
            OtherRankingAccount account = accounts.get(position - 1);
            holder.account = account;

            // Cancelling first stops an earlier load for this recycled view from landing on the
            // new row. The default avatar then shows until the new image arrives, or stays if
            // there is no URL.
            Picasso.with(context).cancelRequest(holder.avatar);
            if (account.getAvatar128X0() != null && !account.getAvatar128X0().isEmpty()) {
                holder.avatar.setImageResource(R.drawable.ic_avatar_image_default);

                // Now try to load the real image
                Picasso.with(context)
                        .load(account.getAvatar128X0())
                        .into(holder.avatar);
            } else
                holder.avatar.setImageResource(R.drawable.ic_avatar_image_default);

            holder.nameText.setText(account.getName());

            int points = 0;

            // A null points value makes intValue throw NullPointerException, which leaves points
            // at 0.
            try {
                points = account.getPoints().intValue();
            } catch (NullPointerException e) {
                // Do nothing
            }

            holder.scoreText.setText(String.format(context.getString(R.string.new_score_short), points));
            // Position 3 is shown as "3º".
            holder.placeText.setText(String.format("%sº", account.getPosition()));

            // Rows sharing the viewer's position get the highlight colours. Other rows get dark
            // grey, and in a ranking that is not open their score takes the closed colour.
            if (account.getPosition().equals(this.account.getPosition())) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                holder.scoreText.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                holder.placeView.setBackgroundResource(R.drawable.circle_talkative);
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                holder.scoreText.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                holder.placeView.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));

                if (!"opened".equals(ranking.getStatus()))
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.redClosed));
            }

            // This runs after the colour choice, so first place always gets the yellow circle,
            // including when it is the viewer's row.
            if (account.getPosition() == 1L)
                holder.placeView.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
        }
    }

    @Override
    public int getItemCount() {
        // Ten accounts give 11 rows when nothing more can be loaded, and 12 otherwise: header, ten
        // participants and the loading row.
        return accounts.size() + (hasMore ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 accounts, position 0 is the header, positions 1 to 10 are type 1, and position
        // 11 is the loading row.
        return (position == 0) ? 0 :
                (
                        (position > accounts.size()) ? 2
                                : 1
                );
    }

    /**
     * Adds a fetched page to the list and records whether another page follows; no change
     * notification is sent from here.
     */
    public void appendAccounts(List<OtherRankingAccount> other, boolean hasMore) {
        accounts.addAll(other);

        this.hasMore = hasMore;
    }

    /**
     * One holder class for all three row types. Only the fields for its own type are looked up and
     * the others stay null; the loading row uses none.
     */
    public class ScoreViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView titleText;

        TextView nameText;
        TextView scoreText;
        TextView placeText;
        View placeView;

        CircleImageView avatar;

        /**
         * The account last bound to this row.
         */
        OtherRankingAccount account;

        final View itemView;


        public ScoreViewHolder(View itemView, int viewType) {
            super(itemView);

            this.itemView = itemView;

            if (viewType == 0) {
                titleText = (TextView) itemView.findViewById(R.id.txt_ranking_title);
                dateText = (TextView) itemView.findViewById(R.id.txt_ranking_date);
            } else if (viewType == 1) {
                placeView = this.itemView.findViewById(R.id.view_place);
                avatar = (CircleImageView) this.itemView.findViewById(R.id.img_avatar);
                nameText = (TextView) this.itemView.findViewById(R.id.txt_name);
                scoreText = (TextView) this.itemView.findViewById(R.id.txt_score);
                placeText = (TextView) this.itemView.findViewById(R.id.txt_place);
            }
        }
    }

}
