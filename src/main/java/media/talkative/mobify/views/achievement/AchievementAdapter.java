/*
 * Shows HeaderAdapter's rows followed by nine achievement rows, one per fixed badge category, each
 * filled with earned badge images and empty slots up to a per-category limit. getItemCount adds
 * the nine rows after the base count. onCreateViewHolder builds an AchievementViewHolder for view
 * type 0, and onBindViewHolder turns the row offset into a category name for bindBadges.
 * bindBadges derives resource names from that category to get the title and slot limit, then reads
 * the earned badges from the map given at construction. Every other view type is created and bound
 * by HeaderAdapter.
 */
package media.talkative.mobify.views.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Map;

import media.talkative.mobify.R;
import media.talkative.mobify.base.HeaderAdapter;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Badge;

/**
 * This is the adapter responsible to show the achievements, grouped by badge type.
 * <p>
 * The format of the adapter is based in {@link HeaderAdapter}.
 */
public class AchievementAdapter extends HeaderAdapter {

    private Context context;

    /**
     * Badges keyed by category name, such as "task" or "like"; a missing key counts as zero earned
     * badges.
     */
    private Map<String, List<Badge>> badgesByType;

    public AchievementAdapter(Context context, Map<String, List<Badge>> badgesByType) {
        // The achievements string is passed to HeaderAdapter as the header title.
        super(context.getString(R.string.achievements));

        this.context = context;

        this.badgesByType = badgesByType;
    }

    @Override
    public int getItemCount() {
        // One row for each badge type
        return super.getItemCount() +
                9;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {

            AchievementViewHolder achievementHolder = (AchievementViewHolder) holder;

            // Subtracting the base count turns the adapter position into a category index from 0
            // to 8. With one base row, position 3 gives index 2, "invitation". Any index outside 0
            // to 8 matches no case and binds nothing.
            switch(position - super.getItemCount()) {
                case 0:
                    bindBadges(achievementHolder, "task");
                    break;
                case 1:
                    bindBadges(achievementHolder, "access");
                    break;
                case 2:
                    bindBadges(achievementHolder, "invitation");
                    break;
                case 3:
                    bindBadges(achievementHolder, "like");
                    break;
                case 4:
                    bindBadges(achievementHolder, "comment");
                    break;
                case 5:
                    bindBadges(achievementHolder, "share");
                    break;
                case 6:
                    bindBadges(achievementHolder, "speedy");
                    break;
                case 7:
                    bindBadges(achievementHolder, "view");
                    break;
                case 8:
                    bindBadges(achievementHolder, "post");
                    break;
            }
        }
        else super.onBindViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the achievement row; every other type is built by HeaderAdapter.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_orgachievements_item, parent, false);

            return new AchievementViewHolder(view);
        } else
            return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Fills one category row: it looks up the title and slot limit from resources, clears the row,
     * and adds one image view per slot, loading images only for earned badges.
     */
    private void bindBadges(AchievementViewHolder achievementViewHolder, String type) {
        List<Badge> badges = badgesByType.get(type);

        int count = (badges != null) ? badges.size() : 0;

        // Title and limit come from resources named after the category, for example
        // badge_like_title and badge_like_count. getIdentifier returns 0 for an absent name, and
        // getInteger then throws Resources.NotFoundException, so every category needs both
        // resources.
        int nameId = context.getResources().getIdentifier(
                String.format("badge_%s_title", type),
                "string",
                MobifyApplication.getInstance().getPackageName());

        int countId = context.getResources().getIdentifier(
                String.format("badge_%s_count", type),
                "integer",
                MobifyApplication.getInstance().getPackageName());

        int maxCount = context.getResources().getInteger(countId);

        achievementViewHolder.title.setText(nameId);

        // Holders are recycled, so badge views from an earlier bind are removed before new ones
        // are added.
        achievementViewHolder.badgesLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);

        // The row gets max(limit, earned) slots. A limit of 5 with 2 earned gives 5 views, the
        // first 2 loading images and 3 left as inflated; 7 earned with a limit of 5 gives 7 views.
        for (int i = 0; i < Math.max(maxCount, count); i++) {
            View badgeView = inflater.inflate(R.layout.view_orgachievements_image, achievementViewHolder.badgesLayout, false);

            if (count > i) {
                Badge badge = badges.get(i);

                // A badge without a type or image URL keeps its slot but loads nothing into it.
                if (badge.getBadgeType() != null && badge.getBadgeType().getImage() != null && !badge.getBadgeType().getImage().isEmpty()) {
                    RequestCreator request = Picasso.with(context)
                            .load(badge.getBadgeType().getImage());
                    // Light grey shows while the image loads and stays if the download fails.
                    request.placeholder(R.color.textLightGrey);
                    request.error(R.color.textLightGrey);
                    request.into((ImageView) badgeView);
                }
            }

            achievementViewHolder.badgesLayout.addView(badgeView);
        }
    }

    /**
     * Holder for one category row: the category title and the container that receives the badge
     * views.
     */
    public class AchievementViewHolder extends ViewHolder {

        TextView title;
        ViewGroup badgesLayout;

        public AchievementViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_badge_type);
            badgesLayout = itemView.findViewById(R.id.layout_badges);
        }
    }

}
