/*
 * Shows a list of account invitations in a RecyclerView, with a blank spacer row above them, and
 * can reorder that list in place. The constructor and setInvitations supply the list, getItemCount
 * and getItemViewType map adapter positions onto it shifted by one, onCreateViewHolder builds
 * either the spacer or an inflated row, and onBindViewHolder fills each row. sortInvitations sorts
 * the same list object by performance or points, breaking ties by account name, so the caller's
 * list is reordered as well.
 */
package media.talkative.mobify.views.publish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import app.resources.ViewIds
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.AccountInvitation
import media.talkative.mobify.models.Login
import media.talkative.mobify.utilities.DpUtils

class ConnectionsAdapter(dataset: MutableList<AccountInvitation>) : RecyclerView.Adapter<ConnectionsAdapter.ConnectionViewHolder>() {
    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1

    }
    class ConnectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each comparator here casts both arguments to AccountInvitation whatever T is, so it must
     * only be used on lists of AccountInvitation or the cast throws.
     */
    class PerformanceAscComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as AccountInvitation).performancePercent, (b as AccountInvitation).performancePercent)
    }

    class PointsAscComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as AccountInvitation).points, (b as AccountInvitation).points)
    }

    /**
     * The descending variants pass b before a to compareValues, so a higher value sorts first: 80
     * percent comes before 40 percent.
     */
    class PerformanceDescComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((b as AccountInvitation).performancePercent, (a as AccountInvitation).performancePercent)
    }

    class PointsDescComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((b as AccountInvitation).points, (a as AccountInvitation).points)
    }

    /**
     * Consults account.name only when the wrapped comparator returns 0, so names order only rows
     * that tie on the primary value. The four wrapper classes have identical bodies and differ
     * only by name; compareValues places a null name before any non-null one.
     */
    class MoreEngagedThenNameComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            var result = comparator.compare(a, b)
            if (result == 0) {
                result = compareValues((a as AccountInvitation).account.name, (b as AccountInvitation).account.name)
            }
            return result
        }
    }

    class LessEngagedThenNameComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            var result = comparator.compare(a, b)
            if (result == 0) {
                result = compareValues((a as AccountInvitation).account.name, (b as AccountInvitation).account.name)
            }
            return result
        }
    }

    class HighestScoreThenNameComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            var result = comparator.compare(a, b)
            if (result == 0) {
                result = compareValues((a as AccountInvitation).account.name, (b as AccountInvitation).account.name)
            }
            return result
        }
    }

    class LowestScoreThenNameComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            var result = comparator.compare(a, b)
            if (result == 0) {
                result = compareValues((a as AccountInvitation).account.name, (b as AccountInvitation).account.name)
            }
            return result
        }
    }

    private var invitations :MutableList<AccountInvitation> = dataset
    /**
     * Read once when the adapter is built, so the parent-row check in onBindViewHolder uses this
     * login even if the application's login changes later.
     */
    private var login: Login? = MobifyApplication.getInstance().login

    /**
     * Keeps the given list itself rather than a copy, so later sorts reorder the caller's list.
     */
    fun setInvitations(value: MutableList<AccountInvitation>) {
        invitations = value
        notifyDataSetChanged()
    }

    // Position 0 is a fixed-height spacer, invitations start at position 1.
    override fun getItemCount(): Int {
        return invitations.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionViewHolder {
        val itemView = if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater.from(parent.context).inflate(R.layout.view_my_connections_conns_item, parent, false)
        } else {
            // The spacer is a bare View, full width and 48dp high, and onBindViewHolder never
            // binds anything into it.
            View(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(48))
            }
        }
        return ConnectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ConnectionViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // Adapter position p reads index p - 1 because the spacer takes position 0; position 1
            // reads index 0.
            val item = invitations[position - 1]
            holder.itemView?.findViewById<TextView>(ViewIds.txt_connection_name)?.let { textView ->
                textView.text = item.account.name
            }
            // The default avatar is set before Picasso starts loading, so a recycled row does not
            // keep showing the previous account's picture while the new one loads.
            holder.itemView?.findViewById<CircleImageView>(ViewIds.img_connection_avatar)?.let { imageView ->
                imageView.setImageResource(R.drawable.ic_avatar_image_default)
            }
            Picasso.with(holder.itemView?.context)
                    .load(item.account.avatar128)
                    .into(holder.itemView?.findViewById<CircleImageView>(ViewIds.img_connection_avatar))
            // When login or its account is null, the left side is null, so the parent row is shown
            // unless the parent id is also null.
            if (login?.account?.id != item.parent.id) {
                holder.itemView?.findViewById<LinearLayout>(ViewIds.content_level2)?.let { linearLayout ->
                    linearLayout.visibility = View.VISIBLE
                }
                holder.itemView?.findViewById<TextView>(ViewIds.txt_connection_parent)?.let { textView ->
                    textView.text = item.parent.name
                }
            } else {
                // The row is hidden explicitly because a recycled holder may still have it VISIBLE
                // from an earlier binding.
                holder.itemView?.findViewById<LinearLayout>(ViewIds.content_level2)?.let { linearLayout ->
                    linearLayout.visibility = View.GONE
                }
            }
            holder.itemView?.findViewById<TextView>(ViewIds.txt_connection_pts)?.let { textView ->
                val fmtString = holder.itemView?.context!!.getString(R.string.fmt_my_connections_conn_performance)
                // The arguments go in the order points, then performancePercent, so the format
                // string's placeholders must expect them in that order.
                textView.text = String.format(fmtString, item.points, item.performancePercent)
            }
        }
    }

    fun sortInvitations(position: Int) {
        // The position indexes this string array. A position at or past its size does nothing and
        // sends no notification, while a value matching none of the four keys leaves the order as
        // it was but still notifies.
        val values = MobifyApplication.getInstance().resources.getStringArray(R.array.my_connections_sort_values)
        if (position < values.size) {
            when (values[position]) {
                "less_engaged" -> invitations.sortWith(LessEngagedThenNameComparator(PerformanceAscComparator()))
                "more_engaged" -> invitations.sortWith(MoreEngagedThenNameComparator(PerformanceDescComparator()))
                "highest_score" -> invitations.sortWith(HighestScoreThenNameComparator(PointsDescComparator()))
                "lowest_score" -> invitations.sortWith(LowestScoreThenNameComparator(PointsAscComparator()))
            }
            notifyDataSetChanged()
        }
    }

}
