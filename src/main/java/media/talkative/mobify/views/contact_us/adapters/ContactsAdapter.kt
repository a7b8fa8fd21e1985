/*
 * Shows each Contact as a card with its organization's name and avatar, its description and its
 * creation date, and passes card taps to the listener. The organization is looked up in the local
 * Sugar ORM store by the contact's organization id each time a row is bound. The list is fixed at
 * construction, so the caller builds a new adapter to show new data.
 */
package media.talkative.mobify.views.contact_us.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.orm.SugarRecord
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.base.HeaderAdapter
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization
import media.talkative.mobify.utilities.DateUtils

class ContactsAdapter(
    dataset: List<Contact>,
    val listener: ContactClickListener
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    /**
     * Assigned once from the constructor argument, and nothing in this adapter replaces it.
     */
    private var contacts: List<Contact>

    init {
        contacts = dataset
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        // This is a synchronous database lookup on every bind. A missing record gives an empty
        // name and the default image.
        val organization = SugarRecord.findById(
            Organization::class.java,
            contact.getmOrganizationId()
        )
        holder.view.findViewById<TextView>(R.id.text_view_organization).text = if (organization != null) organization.name else ""
        // Removes every double quote, so a description stored as "Hello" shows as Hello.
        holder.view.findViewById<TextView>(R.id.text_view_message).text = contact.getmDescription().replace("\"", "")
        // Converts the server timestamp pattern to day/month/year for display.
        holder.view.findViewById<TextView>(R.id.text_view_date).text = DateUtils.reformatDate(contact
                .getmCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd/MM/yyyy")
        // The default image is set first, so a recycled card does not show the previous row's
        // avatar while the new one loads.
        holder.view.findViewById<CircleImageView>(R.id.image_view_organization)
                .setImageResource(R.drawable.item_talkative)
        if (organization?.avatar != null) {
            val requestCreator = Picasso.with(holder.view.context).load(organization.avatar)
            requestCreator.placeholder(R.drawable.item_talkative)
            requestCreator.into(holder.view.findViewById<CircleImageView>(R.id.image_view_organization))
        } else {
            // Cancels any Picasso load still running for this recycled view, so it cannot
            // overwrite the default image later.
            Picasso.with(holder.view.context).cancelRequest(holder.view.findViewById<CircleImageView>(R.id.image_view_organization))
            holder.view.findViewById<CircleImageView>(R.id.image_view_organization)
                    .setImageResource(R.drawable.item_talkative)
        }
        // The lambda captures this row's contact, so a tap reports the contact shown on the card.
        holder.view.findViewById<CardView>(R.id.card_container).setOnClickListener { listener.onContactClick(contact) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.card_message, parent, false)
        return ContactViewHolder(v)
    }

    interface ContactClickListener {
        fun onContactClick(contact: Contact)
    }

    class ContactViewHolder(itemView: View) : HeaderAdapter.ViewHolder(itemView)

}
