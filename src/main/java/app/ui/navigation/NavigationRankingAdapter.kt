/*
 * Shows a ranking list as a header row followed by one row per ranking place, or by a single
 * placeholder row when there are none. The item count and the view type agree on that shape, and
 * positions past the header are shifted back by one to index the dataset. Each ranking row shows
 * the organization avatar loaded through Picasso and the points filled into a string resource. A
 * tap on a row passes its place to the listener.
 */
package app.ui.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.models.RankingPlaces

class NavigationRankingAdapter(val listener: NavigationRankingClickListener,
                               private var dataset: ArrayList<RankingPlaces>
) : RecyclerView.Adapter<NavigationRankingAdapter.RankingViewHolder>() {

    fun interface NavigationRankingClickListener {
        fun onNavigationRankingClick(rankingPlaces: RankingPlaces)
    }

    /**
     * Position 0 is always the header: three places give 4 rows, and an empty dataset gives 2 so
     * that one placeholder row follows the header.
     */
    override fun getItemCount(): Int = if (dataset.isNotEmpty()) 1 + dataset.size else 2

    /**
     * Types are 0 for the header, 1 for a ranking row and 2 for the placeholder; position 1 with
     * an empty dataset gives 2, matching the count of 2 above.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> 0
        dataset.isNotEmpty() -> 1
        else -> 2
    }

    /**
     * Keeps the given list itself and redraws every row, since no difference between the lists is
     * computed.
     */
    fun setDataset(items: ArrayList<RankingPlaces>) {
        dataset = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val layout =
            when (viewType) {
                0 -> R.layout.view_navigation_ranking_header
                1 -> R.layout.view_navigation_ranking_item
                else -> R.layout.view_navigation_ranking_placeholder
            }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return RankingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        // Header and placeholder rows carry no data, so only ranking rows are bound.
        if (getItemViewType(position) == 1) {
            // Subtracts the header row: position 1 shows dataset[0].
            val item = dataset[position - 1]

            val organization = item.organization
            if (organization != null) {
                // Load the organization avatar, grey while loading and on failure
                val request = Picasso.with(holder.itemView.context).load(organization.avatar)
                request.error(R.color.textLightGrey)
                request.placeholder(R.color.textLightGrey)
                request.into(holder.itemView.findViewById<CircleImageView>(ViewIds.img_organization))
            } else {
                // Cancels any load still pending for this recycled view from an earlier row, so a
                // late image cannot replace the grey fill.
                Picasso.with(holder.itemView.context).cancelRequest(holder.itemView.findViewById<CircleImageView>(ViewIds.img_organization))
                holder.itemView.findViewById<CircleImageView>(ViewIds.img_organization)
                        .setImageResource(R.color.textLightGrey)
            }

            val textFormat = holder.itemView.context.getString(R.string.fmt_navigation_rankings_points)
            holder.itemView.findViewById<TextView>(ViewIds.txt_points).text =
                    String.format(textFormat, item.rankingAccount.points)

            // The lambda captures this row's item, and binding another position to the view
            // replaces the listener.
            holder.itemView.setOnClickListener { listener.onNavigationRankingClick(item) }
        }
    }

    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
