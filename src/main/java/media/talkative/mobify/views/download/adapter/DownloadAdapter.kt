/*
 * Backs the downloads RecyclerView. Position 0 is a header row, positions 1 to n show
 * dataset[position - 1] as cards, and a trailing loading row is shown while hasMore is true. Each
 * card shows the title, a cover loaded by Picasso with a fallback drawable, the size in megabytes
 * and the creation date. A click on a card passes that item to the listener. appendItems adds to
 * the same list passed to the constructor and redraws every row.
 */
package media.talkative.mobify.views.download.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import media.talkative.mobify.R
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.OrganizationDownload

class DownloadAdapter(
    private var dataset: ArrayList<OrganizationDownload>,
    private var hasMore: Boolean,
    private var listener: DownloadAdapterListener
) :
    RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>() {
    private var headerViewType = 0
    private var cardViewType = 1
    private var loadingViewType = 2

    class DownloadViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    // One header row, plus a loading row while more pages are available
    override fun getItemCount(): Int =
        dataset.size + if (hasMore) 2 else 1


    /**
     * Example: with 3 items and hasMore set, the count is 5. Position 0 is the header, positions 1
     * to 3 are cards and position 4 is the loading row.
     */
    override fun getItemViewType(position: Int): Int =
        when {
            position == 0 -> headerViewType
            position - 1 < dataset.size -> cardViewType
            else -> loadingViewType
        }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        if (getItemViewType(position) == cardViewType) {
            // The index is shifted by one to skip the header row.
            val download = dataset[position - 1]

            holder.itemView.findViewById<TextView>(ViewIds.txt_title)?.text = download.title
            // A null or empty cover URL skips Picasso and shows file_image directly.
            if (!download.cover128.isNullOrEmpty()) {
                val cover =
                    Picasso.with(holder.itemView.findViewById<ImageView>(ViewIds.img_cover)?.context)
                        .load(download.cover128)
                // file_image stands in while the image loads and if it fails.
                cover.error(R.drawable.file_image)
                cover.placeholder(R.drawable.file_image)
                cover.noFade()
                cover.into(holder.itemView.findViewById<ImageView>(ViewIds.img_cover))
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.img_cover)?.setImageResource(
                    R.drawable.file_image
                )
            }
            // The byte size is divided by 1024 twice. For example, 5242880 bytes shows as "5.00MB"
            // after the extension.
            holder.itemView.findViewById<CustomTextView>(ViewIds.txt_detail)?.text =
                String.format(
                    "%s - %.2fMB",
                    download.extension,
                    (download.size?.toFloat()?.div(1024f)?.div(1024f))
                )
            // createdAt must match the ISO pattern with a literal Z and is read as GMT. Otherwise
            // parse throws. The date is then formatted in the device's default time zone.
            val createdDate =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(download.createdAt)
            holder.itemView.findViewById<TextView>(ViewIds.txt_date)?.text =
                SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                    createdDate
                )

            // The listener receives the download bound to this row.
            holder.itemView.setOnClickListener {
                listener.onDownloadClicked(download)
            }
        }
    }

    fun getListener(): DownloadAdapterListener {
        return listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int
    ): DownloadViewHolder {
        // The view type chosen by getItemViewType selects the header, card or loading layout.
        val view = if (viewType == headerViewType) {
            LayoutInflater.from(parent.context).inflate(R.layout.view_download_header, parent, false)
        } else if (viewType == cardViewType) {
            LayoutInflater.from(parent.context).inflate(R.layout.card_download, parent, false)
        } else {
            // Loading
            LayoutInflater.from(parent.context).inflate(R.layout.view_loading, parent, false)
        }

        return DownloadViewHolder(view)
    }

    fun appendItems(downloads: List<OrganizationDownload>, hasMore: Boolean) {
        dataset.addAll(downloads)
        this.hasMore = hasMore

        // A full refresh rebinds every row, which also removes the loading row once hasMore turns
        // false.
        notifyDataSetChanged()
    }

    interface DownloadAdapterListener {
        fun onDownloadClicked(download: OrganizationDownload)
    }
}
