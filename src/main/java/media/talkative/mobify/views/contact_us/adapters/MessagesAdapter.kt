/*
 * Shows a chat thread for one contact. Row 0 is the contact's own opening entry and rows 1 to n
 * are its contact messages, so the item count is one more than the message count. Each row's view
 * type compares the owner id with the logged-in account id, which picks the sent or received
 * layout. Binding copies the text, link, three file slots, coordinates, date and avatar from
 * either the contact or a message, then shows or hides each part. Taps on links and attachments go
 * to the listener, and updateContact swaps in a new contact and redraws every row.
 */
package media.talkative.mobify.views.contact_us.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.base.HeaderAdapter
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomCircleImageView
import media.talkative.mobify.components.CustomLinearLayout
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Message
import media.talkative.mobify.utilities.DateUtils

class MessagesAdapter(
    private var contact: Contact,
    val listener: MessageClickListener,
    val organizationName: String
) : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    /**
     * Read once in init, so a later change of login is not reflected until a new adapter is
     * created.
     */
    private var login: Login?

    init {
        login = MobifyApplication.getInstance().login
    }

    override fun getItemCount(): Int {
        // For example, a contact with 3 messages yields 4 rows: the contact itself plus the
        // messages.
        return contact.getmContactMessages().size + 1
    }

    // 1: written by the logged-in account, 2: written by someone else
    override fun getItemViewType(position: Int): Int {
        // Without a login or an account, every row uses type 2 and the received layout.
        return if (login != null && login!!.account != null) {
            if (position == 0) {
                if (contact.getmOwner()?.id == login!!.account.id) 1 else 2
            } else {
                // Row positions are shifted by one because row 0 is the contact, so position 3
                // reads message index 2.
                if ((contact.getmContactMessages()[position - 1] as Message).getmOwner()?.id == login!!.account.id) 1 else 2
            }
        } else 2
    }

    override fun onBindViewHolder(
        holder: MessageViewHolder,
        position: Int
    ) {
        // Each value is assigned exactly once in one of the two branches below, so the rest of the
        // method treats contacts and messages alike.
        val description: String?
        val link: String?
        val file: String?
        val file1: String?
        val file2: String?
        val lat: Double?
        val lng: Double?
        val createdAt: String?
        var avatar: String? = null

        if (position == 0) {
            description = contact.getmDescription()
            link = contact.getmLink()
            file = contact.getmFile()
            file1 = contact.getmFile1()
            file2 = contact.getmFile2()
            lat = contact.getmLat()
            lng = contact.getmLng()
            createdAt = contact.getmCreatedAt()

            if (contact.getmOwner() != null) {
                // The avatar stays null when there is no owner, which later selects the default
                // user image.
                avatar = contact.getmOwner().avatar128
            }
        } else {
            val message = contact.getmContactMessages()[position - 1] as Message

            description = message.getmDescription()
            link = message.getmLink()
            file = message.getmFile()
            file1 = message.getmFile1()
            file2 = message.getmFile2()
            lat = message.getmLat()
            lng = message.getmLng()
            createdAt = message.getmCreatedAt()

            if (message.getmOwner() != null) {
                avatar = message.getmOwner().avatar128
            }
        }

        holder.view.findViewById<TextView>(R.id.txt_message).text = description

        // Every optional part sets its visibility in both branches, because recycled holders would
        // otherwise keep the previous row's link, attachments or location.
        if (link != null && !link.isBlank()) {
            holder.view.findViewById<CustomLinearLayout>(R.id.view_link).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.txt_link).text = link
            // Copying the value into a local gives the click lambda a non-null string to pass on.
            val clickedLink = link
            holder.view.findViewById<CustomLinearLayout>(R.id.view_link).setOnClickListener { listener.onLinkClick(clickedLink) }
        } else {
            holder.view.findViewById<CustomLinearLayout>(R.id.view_link).visibility = View.GONE
        }

        // The three file slots follow the same pattern. Each passes its own file and the
        // organization name to onAttachmentClick.
        if (file != null && !file.isBlank()) {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment).visibility = View.VISIBLE
            val clickedFile = file
            holder.view.findViewById<CustomCircleImageView>(
                R.id.img_attachment
            ).setOnClickListener {
                listener.onAttachmentClick(
                    clickedFile,
                    organizationName
                )
            }
        } else {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment).visibility = View.GONE
        }

        if (file1 != null && !file1.isBlank()) {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment2).visibility = View.VISIBLE
            val clickedFile = file1
            holder.view.findViewById<CustomCircleImageView>(
                R.id.img_attachment2
            ).setOnClickListener {
                listener.onAttachmentClick(
                    clickedFile,
                    organizationName
                )
            }
        } else {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment2).visibility = View.GONE
        }

        if (file2 != null && !file2.isBlank()) {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment3).visibility = View.VISIBLE
            val clickedFile = file2
            holder.view.findViewById<CustomCircleImageView>(
                R.id.img_attachment3
            ).setOnClickListener {
                listener.onAttachmentClick(
                    clickedFile,
                    organizationName
                )
            }
        } else {
            holder.view.findViewById<CustomCircleImageView>(R.id.img_attachment3).visibility = View.GONE
        }

        // The location icon is hidden only when both coordinates equal exactly 0.0; any other pair
        // shows it.
        if (lat == 0.0 && lng == 0.0) {
            holder.view.findViewById<CircleImageView>(R.id.img_location).visibility = View.GONE
        } else {
            holder.view.findViewById<CircleImageView>(R.id.img_location).visibility = View.VISIBLE
        }

        // Unlike the contact list, the date here also includes hours and minutes.
        holder.view.findViewById<TextView>(R.id.txt_date).text = DateUtils.reformatDate(createdAt,
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd/MM/yyyy - HH:mm")

        // A null or blank avatar cancels any pending load for this recycled view and shows the
        // default user image. Otherwise the URL is loaded with no placeholder.
        if (avatar == null || avatar.isBlank()) {
            Picasso.with(holder.view.context).cancelRequest(holder.view.findViewById<CircleImageView>(R.id.img_owner))
            holder.view.findViewById<CircleImageView>(
                R.id.img_owner
            ).setImageResource(R.drawable.item_user)
        } else {
            val requestCreator = Picasso.with(holder.view.context).load(avatar)
            requestCreator.into(holder.view.findViewById<CircleImageView>(R.id
                    .img_owner))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // View type 1 (the account's own messages) uses the sent layout, and every other type uses
        // the received layout.
        val v: View = LayoutInflater.from(parent.context).inflate(if (viewType == 1) R.layout.card_message_chat_sent
        else R.layout.card_message_chat_received, parent, false)
        return MessageViewHolder(v)
    }

    interface MessageClickListener {
        fun onAttachmentClick(attachment: String, organization: String)
        fun onLinkClick(link: String)
    }

    class MessageViewHolder(
        itemView: View
    ) : HeaderAdapter.ViewHolder(itemView)

    /**
     * The whole data set is redrawn, because the new contact can have a different number of
     * messages and so a different row count.
     */
    fun updateContact(contact: Contact) {
        this.contact = contact
        notifyDataSetChanged()
    }

    companion object
}
