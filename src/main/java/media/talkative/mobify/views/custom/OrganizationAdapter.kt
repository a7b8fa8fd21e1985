/*
 * Feeds a list widget one row per organization, plus a trailing add-organization row marked by
 * AddOptionItem when the flag is set. getCount, getItem and getItemId agree on that layout.
 * getView inflates or reuses a row and fills its logo and title from either the organization or
 * the add-option resources.
 */
package media.talkative.mobify.views.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_custom_app.view.*

import media.talkative.mobify.R
import media.talkative.mobify.models.Organization

class OrganizationAdapter(private val organizations: List<Organization>, private val showAddOrganizationOption: Boolean) : BaseAdapter() {

    object AddOptionItem

    override fun getCount(): Int {
        return organizations.size + if (showAddOrganizationOption) 1 else 0
    }

    override fun getItem(position: Int): Any {
        // The extra row is always the last position. For example, two organizations with the flag
        // set give a count of 3, and position 2 returns AddOptionItem.
        return if (showAddOrganizationOption && position == count - 1) AddOptionItem else organizations[position]
    }

    override fun getItemId(position: Int): Long {
        // The add row has no organization behind it, so it reports -1.
        return (getItem(position) as? Organization)?.id ?: -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = parent!!.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.item_custom_app, null)
        }

        val item = getItem(position)
        if (item is Organization) {
            Picasso.with(convertView!!.context).load(item.avatar).into(convertView.img_logo)

            val txtTitle = convertView!!.txt_title
            txtTitle.text = item.name

        } else {
            // Cancels any pending avatar load on a recycled row so that it cannot overwrite the
            // plus icon set below.
            Picasso.with(convertView!!.context).cancelRequest(convertView.img_logo)
            convertView!!.img_logo.setImageResource(R.drawable.ic_baseline_add)

            val txtTitle = convertView!!.txt_title
            txtTitle.text = parent?.context?.getString(R.string.add_organization)
        }

        return convertView
    }

}
