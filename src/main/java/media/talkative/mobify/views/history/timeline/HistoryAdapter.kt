/*
 * Feeds a RecyclerView with a timeline of history entries, each drawn as an access, badge or
 * wololo card picked from the entry's type string, plus one trailing loading row while more pages
 * are expected. getItemViewType maps each position to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands off to a per-type binder that casts the entry's obj
 * and fills its texts, images and month header. Timestamps are parsed as UTC strings, and a month
 * header shows only when an item's month or year differs from the item above it. appendItems grows
 * the shared list and refreshes every row.
 */
package media.talkative.mobify.views.history.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import media.talkative.mobify.R
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.Access
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.History
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Wololo
import media.talkative.mobify.utilities.DateUtils

/**
 * The dataset list is mutated in place by appendItems, so the caller's ArrayList grows too;
 * hasNext controls the extra loading row at the end.
 */
class HistoryAdapter(private var dataset: ArrayList<History>, private var hasNext: Boolean) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {
    private val accessViewType = 0

    private val badgeViewType = 1

    private val wololoViewType = 2

    private val loadingViewType = 3

    /**
     * With 5 entries and hasNext true this reports 6 rows, and the last one is the loading row.
     */
    override fun getItemCount(): Int = dataset.size + if (hasNext) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // Unknown type strings and the trailing row both get view_loading.
        val resLayout = when (viewType) {
            accessViewType -> (R.layout.card_history_access)
            badgeViewType -> (R.layout.card_history_badge)
            wololoViewType -> (R.layout.card_history_wololo)
            else -> (R.layout.view_loading)
        }

        val view = LayoutInflater.from(parent.context).inflate(resLayout, parent, false)

        //Colorea la imagen que indicara que el wololo es doble donde corresponde
        if (viewType == wololoViewType) {
            @Suppress("RemoveRedundantQualifierName")
            val wrappedDrawable = DrawableCompat.wrap(view.context.resources.getDrawable(R.drawable.ic_thunderclap))
            val color = ContextCompat.getColor(view.context, R.color.yellowGold)

            // Multiplying by white keeps the drawable's channels and adds the gold colour on top;
            // this tint is applied once per created holder, while binding only toggles the
            // indicator's visibility.
            val filter = LightingColorFilter(Color.WHITE, color)
            wrappedDrawable.colorFilter = filter
            view.findViewById<ImageView>(R.id.img_wololo_thunderclap_indicator).setImageDrawable(wrappedDrawable)
        }

        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // The loading view type matches no branch, so those rows are left as inflated.
        when (getItemViewType(position)) {
            accessViewType -> {
                bindAccessHolder(holder, position)
            }
            badgeViewType -> {
                bindBadgeHolder(holder, position)
            }
            wololoViewType -> {
                bindWololoHolder(holder, position)
            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        // Positions at or past dataset.size can only be the extra loading row counted by
        // getItemCount.
        if (position < dataset.size) {
            return when (dataset[position].type){
                "access" -> (accessViewType)
                "badge" -> (badgeViewType)
                "wololo" -> (wololoViewType)
                else -> (loadingViewType)
            }
        } else {
            return loadingViewType
        }
    }

    private fun bindAccessHolder(holder: HistoryViewHolder, position: Int) {
        // The cast relies on an "access" entry holding an Access; otherwise it throws
        // ClassCastException, and a null createdAt throws on the !! below.
        val access = dataset[position].obj as Access
        val context = holder.view.context

        holder.view.findViewById<TextView>(R.id.txt_access_date)?.text = formatRelativeTime(context, access.createdAt!!)
        holder.view.findViewById<TextView>(R.id.txt_access_description)?.text = String.format(context.getString(R.string.fmt_history_access_description), access.days, context.getString(R.string.app_name))
        holder.view.findViewById<TextView>(R.id.txt_access_points)?.text = String.format(context.getString(R.string.fmt_history_points), access.points)
        holder.view.findViewById<CustomTextView>(R.id.txt_access_header).bindDateHeader(position)
    }

    private fun bindBadgeHolder(holder: HistoryViewHolder, position: Int) {
        val badge = dataset[position].obj as Badge
        val context = holder.view.context
        val organization = badge.organizationObj

        holder.view.findViewById<TextView>(R.id.txt_badge_date)?.text = formatRelativeTime(context, badge.createdAt)

        holder.view.findViewById<TextView>(R.id.txt_badge_description)?.text = String.format(context.getString(R.string.fmt_history_badge_description), badge.badgeType.name, context.getString(R.string.app_name))

        // A null or blank image URL shows the grey colour resource instead of starting a Picasso
        // load.
        val url = badge.badgeType.image
        if (url.isNullOrBlank()) {
            holder.view.findViewById<CircleImageView>(R.id.img_badge_badge)?.setImageResource(R.color.textLightGrey)
        } else {
            val imageRequest = Picasso.with(context).load(badge.badgeType.image)
            imageRequest.placeholder(R.color.textLightGrey)
            imageRequest.into(holder.view.findViewById<CircleImageView>(R.id.img_badge_badge))
        }

        if (organization != null) {
            val imageRequest = Picasso.with(holder.view.context).load(organization.avatar)
            imageRequest.placeholder(R.drawable.item_talkative)
            imageRequest.into(holder.view.findViewById<CircleImageView>(R.id.img_badge_organization))
        } else {
            // The pending Picasso load is cancelled first because a recycled view may still be
            // waiting on an avatar request from an earlier row, which would otherwise land after
            // the image is cleared.
            Picasso.with(context).cancelRequest(holder.view.findViewById<CircleImageView>(R.id.img_badge_organization))
            holder.view.findViewById<CircleImageView>(R.id.img_badge_organization)?.setImageResource(0)
        }

        holder.view.findViewById<CustomTextView>(R.id.txt_badge_header).bindDateHeader(position)
    }

    @SuppressLint("SetTextI18n")
    private fun bindWololoHolder(holder: HistoryViewHolder, position: Int) {
        val wololo = dataset[position].obj as Wololo
        val context = holder.view.context
        val task = wololo.task
        val organization = task.organizationObj

        holder.view.findViewById<TextView>(R.id.txt_wololo_date)?.text = formatRelativeTime(context, wololo.createdAt)

        if (organization != null) {
            val imageRequest = Picasso.with(context).load(organization.avatar)
            imageRequest.placeholder(R.drawable.item_talkative)
            imageRequest.into(holder.view.findViewById<CircleImageView>(R.id.img_wololo_organization))
        } else {
            Picasso.with(context).cancelRequest(holder.view.findViewById<CircleImageView>(R.id.img_wololo_organization))
            holder.view.findViewById<CircleImageView>(R.id.img_wololo_organization)?.setImageResource(0)
        }

        //Puntos a mostrar del wololo
        var totalPoints = task.wololoPoints
        // The bonus is added before any doubling, so 10 task points with a bonus of 5 on a
        // thunderclap show 30.
        if(wololo.bonus!=null) totalPoints+=wololo.bonus!!

        //Si el wololo es un thunderclap, los puntos se duplican
        if (wololo.task.isMeCreateThunderclapWololo) {
            totalPoints *= 2
            holder.view.findViewById<ImageView>(R.id.img_wololo_thunderclap_indicator)?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the card layout does not
            // shift between rows.
            holder.view.findViewById<ImageView>(R.id.img_wololo_thunderclap_indicator)?.visibility = View.INVISIBLE
        }

        holder.view.findViewById<TextView>(R.id.txt_wololo_description)?.text = wololo.task.description

        // A total of zero or less shows the no_history_points text instead of a number.
        if(totalPoints>0){
            holder.view.findViewById<TextView>(R.id.txt_wololo_points)?.text = String.format(context.getString(R.string.fmt_history_points), totalPoints)
        }else{
            holder.view.findViewById<TextView>(R.id.txt_wololo_points)?.text = context.getString(R.string.no_history_points)
        }

        holder.view.findViewById<CircleImageView>(R.id.img_wololo_channel)?.setImageResource(taskChannelIconRes(task))
        holder.view.findViewById<TextView>(R.id.txt_wololo_type)?.setText(taskTypeLabelRes(task))
        holder.view.findViewById<CustomTextView>(R.id.txt_wololo_header).bindDateHeader(position)
    }

    private fun taskTypeLabelRes(task: Task): Int {
        // A null task type returns the profile label at once, before any branch is tried.
        return when (task.type ?: return R.string.task_type_profile) {
            "poll", "multipoll" -> R.string.task_type_poll
            "open_url" -> R.string.task_type_link
            "movie" -> R.string.task_type_share
            "watch" -> R.string.task_type_watch
            "read" -> R.string.task_type_read
            "tweet" -> R.string.task_type_tweet
            "retweet" -> R.string.task_type_retweet
            "like" -> R.string.task_type_like
            "comment" -> R.string.task_type_coment
            "checkin" -> R.string.task_type_checkin
            "link", "share" -> R.string.task_type_share
            "image", "message" -> {
                // For image and message tasks the label depends on the channel: only "publishing"
                // uses the poll label.
                if (task.channel == "publishing") {
                    R.string.task_type_poll
                } else {
                    R.string.task_type_share
                }
            }
            else -> R.string.task_type_profile
        }
    }

    /**
     * Builds a day word and an hour and places both into fmt_history_time. When
     * DateUtils.daysBetween gives 0 or 1 the day word is today or yesterday; otherwise it is the
     * day of the month, so an entry at 14:05 three days back reads as that day with "14:05".
     */
    private fun formatRelativeTime(context: Context, s: String): String {
        val hoy=Calendar.getInstance()
        val calendar= parseDate(s)
        val diaEnDias = DateUtils.daysBetween(hoy.time, calendar.time)
        val diaPalabra=when (diaEnDias) {
            0L -> context.getString(R.string.today)
            1L -> context.getString(R.string.yesterday)
            else -> {
                // "dd" gives only the two-digit day of the month, with no month or year.
                val diaPalabraFormat=SimpleDateFormat("dd",Locale.getDefault())
                String.format(context.getString(R.string.fmt_history_day), diaPalabraFormat.format(calendar.time))
            }
        }
        // The formatter uses the device's default time zone, so the UTC instant is shown as local
        // time.
        val hora=SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.time)
        return String.format(context.getString(R.string.fmt_history_time), diaPalabra,hora)
    }

    /**
     * Position 0 always shows the header. Later rows hide it when the row above has the same year
     * and month, so entries on March 30 then March 2 show one header, while April 1 after March 30
     * shows a new one.
     */
    private fun TextView.bindDateHeader(position: Int) {
        val calendar = parseDate(itemCreatedAt(position))

        // If the row above is of an unknown type, its date is null and parseDate gives the current
        // time, which is what gets compared.
        val hide = position > 0 && parseDate(itemCreatedAt(position - 1)).let { previousCalendar ->
            previousCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && previousCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
        }

        if (!hide) {
            this.visibility = View.VISIBLE
            this.text = String.format(this.context.getString(R.string.fmt_history_header), SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.time), calendar.get(Calendar.YEAR))
        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * Returns null for any entry whose type string maps to the loading view type.
     */
    private fun itemCreatedAt(position: Int): String? {
        val item = dataset[position]
        return when (getItemViewType(position)) {
            accessViewType -> (item.obj as Access).createdAt
            badgeViewType -> (item.obj as Badge).createdAt
            wololoViewType -> (item.obj as Wololo).createdAt
            else -> null
        }
    }

    /**
     * parse fills the formatter's own calendar, which is returned. Each call builds a fresh
     * SimpleDateFormat, so callers never share a Calendar. Input must match the pattern with a
     * literal Z, or parse throws ParseException; null gives the current time.
     */
    private fun parseDate(s: String?): Calendar {
        return if (s != null) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            // The literal Z is not read as a zone, so GMT is set here to treat the string as UTC.
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            dateFormat.parse(s)
            dateFormat.calendar
        } else {
            Calendar.getInstance()
        }
    }

    /**
     * A null channel, or a null type in the talkative or publishing branch, returns the grey
     * colour resource, which callers set as the image.
     */
    private fun taskChannelIconRes(task: Task): Int {
        return when (task.channel ?: return R.color.textLightGrey) {
            "facebook" -> R.drawable.item_facebook
            "whatsapp" -> R.drawable.item_whatsapp
            "twitter" -> R.drawable.item_twitter
            "linkedin" -> R.drawable.item_linkedin
            "vimeo" -> R.drawable.item_vimeo
            "youtube" -> R.drawable.item_youtube
            "instagram" -> R.drawable.item_instagram
            "talkative", "publishing" -> when (task.type ?: return R.color.textLightGrey) {
                "poll", "multipoll", "message", "image" -> R.drawable.item_poll_filled
                "open_url" -> R.drawable.item_url
                "read" -> R.drawable.item_publish
                "checkin" -> R.drawable.item_checkin_filled
                else -> R.color.textLightGrey
            }
            "profile" -> R.drawable.item_perfil_filled
            else -> R.color.textLightGrey
        }
    }

    /**
     * notifyDataSetChanged rebinds every row; passing hasNext false removes the trailing loading
     * row.
     */
    fun appendItems(downloads: List<History>, hasNext: Boolean) {
        dataset.addAll(downloads)
        this.hasNext = hasNext
        notifyDataSetChanged()
    }

    /**
     * Only the root view is kept, so each binder looks up its child views by id on every bind.
     */
    class HistoryViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
