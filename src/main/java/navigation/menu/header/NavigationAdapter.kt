/*
 * Builds a navigation list that puts the rows counted by the base adapter first, then one row per
 * navigation item, then a single footer showing the app version name. View type 0 means an item
 * row and 1 the footer; any other type is created and bound by the base adapter. Item and footer
 * positions are found by subtracting the base adapter's row count, so getItemCount,
 * getItemViewType and onBindViewHolder must agree on that offset. A click on an item row's layout
 * reports that item to the listener.
 */
package navigation.menu.header

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ViewIds
import app.ui.navigation.NavigationItem
import media.talkative.mobify.R
import media.talkative.mobify.base.HeaderAdapter

class NavigationAdapter(title: String?, private val items: ArrayList<NavigationItem>,
                        val listener: OnNavigationItemClickListener
) : HeaderAdapter(title) {

    class NavigationViewHolder(itemView: View) : HeaderAdapter.ViewHolder(itemView)

    fun interface OnNavigationItemClickListener {
        fun onNavigationItemClick(item: NavigationItem)
    }

    override fun getItemCount(): Int {
        // Base rows, then the items, then one footer: a base count of 1 with four items gives 6.
        return super.getItemCount() + items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        val type = super.getItemViewType(position)
        // Only a position the base reports as type 0 can become the footer, namely the first one
        // past the items: base count 1, four items, position 5 gives 5 - 1 = 4, equal to the size,
        // so type 1.
        if (type == 0 && position - super.getItemCount() == items.size) {
            return 1
        }
        return type
    }

    override fun onBindViewHolder(holder: HeaderAdapter.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            // Skips the base rows, so with a base count of 1 position 1 shows items[0].
            val pos = position - super.getItemCount()
            val item = items[pos]

            // The item's id is used directly as the drawable resource.
            holder.itemView.findViewById<ImageView>(ViewIds.img_navigation).setImageResource(item.id)

            var title: String? = item.getTitle()
            // A literal title wins; otherwise the string resource is looked up, and if that lookup
            // throws, the title stays null and the text view is set to null.
            if (title == null) {
                try {
                    title = holder.itemView.context.getString(item.getTitleRes())
                } catch (ignore: Exception) {
                }
            }
            holder.itemView.findViewById<TextView>(ViewIds.txt_navigation).text = title

            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_navigation)
                .setOnClickListener { listener.onNavigationItemClick(item) }
        } else if (getItemViewType(position) == 1) {
            // Falls back to an empty string when package info cannot be read or versionName is
            // null, so the format always gets a value.
            var version = ""
            try {
                val packInfo = holder.itemView.context.packageManager
                        .getPackageInfo(holder.itemView.context.packageName, 0)
                version = packInfo.versionName ?: ""
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            val textFormat = holder.itemView.context.getString(R.string.version_fmt)
            holder.itemView.findViewById<TextView>(ViewIds.txt_version).text =
                String.format(textFormat, version)
        } else {
            // Rows that are neither item nor footer are bound by the base adapter.
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderAdapter.ViewHolder {
        val layout =
                when (viewType) {
                    0 -> R.layout.view_navigation_item
                    1 -> R.layout.view_navigation_footer
                    else -> return super.onCreateViewHolder(parent, viewType)
                }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return NavigationViewHolder(view)
    }
}
