/*
 * Shows organizations in a RecyclerView, each row with an avatar, a name and an indicator marking
 * the selected one, and passes taps to the listener. The adapter holds both the list and the
 * selected id. A tap only calls the listener and does not change selectedId, so the indicator
 * moves only when the owner calls setSelectedId.
 */
package media.talkative.mobify.views.organization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.components.CustomCircleImageView
import media.talkative.mobify.models.Organization

class OrganizationAdapter(val listener: OrganizationSelectListener, private var dataset: List<Organization>, private var selectedId: Long) : RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder>() {
        override fun getItemCount() = dataset.count()

        /**
         * Rebinds every row because the positions of the old and new selected rows are not
         * tracked, so both must be redrawn.
         */
        fun setSelectedId(id: Long){
            this.selectedId = id
            notifyDataSetChanged()
        }

        interface OrganizationSelectListener {
            fun onOrganizationSelected(organization: Organization)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
            val cardView = LayoutInflater.from(parent.context).inflate(R.layout.view_select_organization_item, parent, false)
            return OrganizationViewHolder(cardView)
        }

        override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
            val item = dataset[position]
            holder.itemView.apply {
                // Loads the avatar, with the same colour as placeholder and error image
                Picasso.with(context).load(item.avatar).apply {
                    error(R.color.textLightGrey)
                    placeholder(R.color.textLightGrey)
                    into(findViewById<CircleImageView>(ViewIds.img_select_organization))
                }
                findViewById<TextView>(ViewIds.txt_selecet_organization).text = item.name
                // The listener captures the item from this bind, and rebinding a recycled view
                // replaces it, so a tap always reports the row's current item.
                setOnClickListener {
                    listener.onOrganizationSelected(item)
                }
                // GONE rather than INVISIBLE frees the indicator's space; e.g. with selectedId 5,
                // an item with id 5 shows it and one with id 7 does not, while a null id never
                // shows it.
                findViewById<CustomCircleImageView>(ViewIds.img_select_indicator).visibility = if (item.id != null && selectedId == item.id) View.VISIBLE else View.GONE
            }
        }

        class OrganizationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
