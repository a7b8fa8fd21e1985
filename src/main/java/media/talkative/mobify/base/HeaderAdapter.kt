/*
 * A base RecyclerView adapter that shows a single header row at position 0 holding title, or no
 * rows when title is null. Subclasses extend the count, view types and binding for their own rows.
 */
package media.talkative.mobify.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import media.talkative.mobify.R
import media.talkative.mobify.components.CustomTextView

abstract class HeaderAdapter(
    val title: String?
) : RecyclerView.Adapter<HeaderAdapter.ViewHolder>() {

    companion object {
        const val HEADER_TYPE =  255
        const val NONE_TYPE = 0
    }

    override fun getItemCount(): Int = if (title != null) 1 else 0

    /*
     * RecyclerView.Adapter functions
     */
    override fun getItemViewType(position: Int): Int {
        if (title != null && position == 0)
            return HEADER_TYPE
        return NONE_TYPE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the header type is bound here; NONE_TYPE positions are left to subclasses.
        when (getItemViewType(position)) {
            HEADER_TYPE -> {
                val headerView = holder.view.findViewById<CustomTextView>(R.id.txt_header_title)
                headerView?.text = title
            }
        }
    }

    /**
     * Every view type inflates header_adapter, so subclasses with other row types override this.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.header_adapter, parent, false)
        return ViewHolder(rowView)
    }

    open class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val view: View = itemView
    }
}
