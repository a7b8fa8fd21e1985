/*
 * Shows a list of comments with their replies in one flat RecyclerView list and an optional
 * loading row at the end. `updateComments` flattens each comment and its replies into `dataset`.
 * `getItemViewType` then picks a layout per row from whether the row has a parent id. Each
 * `CommentViewHolder` wires its action buttons once, when it is created. `onBindViewHolder` then
 * stores the row's comment and parent id on the holder, so the click handlers report the right
 * comment to the `CommentActionListener`.
 */
package media.talkative.mobify.views.publish

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.utilities.DateUtils

class CommentAdapter(
        private val context: Context,
        private var comments: List<AccountComment>,
        private val listener: CommentActionListener,
        private var showLoading: Boolean) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * These callbacks are fired from the holder's buttons; `onEdit` also receives the row's parent
     * id, which is null for a top-level comment.
     */
    interface CommentActionListener {
        fun onReport(comment: AccountComment)
        fun onEdit(comment: AccountComment, parentId: Long?)
        fun onDelete(comment: AccountComment)
        fun onReply(comment: AccountComment)
    }

    /**
     * The loading row has no entry in `dataset`; it is always the last position, shown only while
     * `showLoading` is true.
     */
    private val TYPE_COMMENT = 1
    private val TYPE_REPLY = 2
    private val TYPE_LOADING = 3

    /**
     * Read once in `init`; `bindComment` compares it with each comment's owner to decide whether
     * the row can be swiped open.
     */
    private var currentAccount: Account? = null
    /**
     * First element is the parent comment's id for a reply row, or null for a top-level comment
     * row.
     */
    private var dataset = ArrayList<Pair<Long?, AccountComment>>()

    init {
        val login = MobifyApplication.getInstance().getLogin()
        currentAccount = login?.account
        updateComments(comments, showLoading);
    }

    /**
     * Rows are appended to whatever `dataset` already holds, so repeated calls add to the list
     * rather than replace it.
     */
    fun updateComments(data: List<AccountComment>, show: Boolean) {
        data.asSequence().forEach { comment ->
            val list = ArrayList<Pair<Long?, AccountComment>>()
            val replies = comment.accountCommentSet ?: comment.taskCommentSet
            list.add(Pair(null, comment))
            // replies go ahead of their parent comment, keyed by the parent's id
            replies?.forEach {
                // Inserting each reply at index 0 also reverses them: a comment with replies r1
                // and r2 yields rows [r2, r1, comment].
                list.add(0, Pair(comment.id, it))
            }
            dataset.addAll(list)
        }
        showLoading = show
        notifyDataSetChanged()
    }

    /**
     * For example, three rows with loading on gives 4 items, and position 3 is the loading row.
     */
    override fun getItemCount() = dataset.size + if (showLoading) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position < dataset.size) {
            val (parentId, _) = dataset[position]
            return if (parentId == null) TYPE_COMMENT else TYPE_REPLY
        }
        // Any position past `dataset` is the trailing loading row.
        return TYPE_LOADING;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val layoutId = when (viewType) {
            TYPE_COMMENT -> R.layout.comment_item
            TYPE_REPLY -> R.layout.comment_reply_item
            else -> R.layout.view_loading
        }
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return CommentViewHolder(view, listener, viewType)
    }

    /**
     * Loading rows have no data to bind; only comment and reply rows are filled.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType != TYPE_LOADING) {
            val data = dataset[position]
            val view = holder.itemView
            val separator = view.findViewById<View?>(R.id.separator)
            separator?.visibility = if (viewType == TYPE_REPLY) View.GONE else View.VISIBLE
            // The holder keeps these so its click handlers, set up once at creation, act on the
            // row it currently shows.
            holder.parentId = data.component1()
            holder.comment = data.component2()
            bindComment(data.component2(), holder.itemView)
        }
    }

    private fun bindComment(comment: AccountComment, view: View) {
        Picasso.with(view.context)
                .load(comment.owner?.avatar128)
                .error(R.color.textLightGrey)
                .placeholder(R.color.textLightGrey)
                .into(view.findViewById<CircleImageView>(R.id.img_avatar))

        // parse() leaves the parsed date in the formatter's calendar
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.parse(comment.createdAt)
        view.findViewById<TextView?>(R.id.txt_create_at)?.text = DateUtils.formatRelativeTime(format.calendar.time)
        view.findViewById<TextView?>(R.id.txt_user_name)?.text = comment.owner?.name
        view.findViewById<TextView?>(R.id.txt_comment)?.text = comment.comment
        // The swipe panel reveals the right-hand button strip (`bottom_wrapper`) by laying it
        // beneath the row.
        view.findViewById<SwipeLayout?>(R.id.layout_swipe)?.showMode = SwipeLayout.ShowMode.LayDown
        view.findViewById<SwipeLayout?>(R.id.layout_swipe)?.addDrag(SwipeLayout.DragEdge.Right, view.findViewById<LinearLayout>(R.id.bottom_wrapper))
        // Swiping to reach edit and remove is enabled only when the comment's owner id equals the
        // logged-in account's id.
        view.findViewById<SwipeLayout?>(R.id.layout_swipe)?.isSwipeEnabled = comment.owner?.id == currentAccount?.id
    }

    /**
     * Views absent from a layout, such as in the loading layout, get no listener because each
     * lookup is null-safe.
     */
    class CommentViewHolder(view: View, listener: CommentActionListener, viewType: Int) : RecyclerView.ViewHolder(view) {
        var parentId: Long? = null;
        var comment: AccountComment? = null;

        init {
            view.findViewById<CustomImageView?>(R.id.img_edit)?.setOnClickListener({
                // `comment` is set in `onBindViewHolder`, so the row must have been bound before
                // any button can be clicked.
                listener.onEdit(comment!!, parentId)
                view.findViewById<SwipeLayout?>(R.id.layout_swipe)?.close()
            })
            view.findViewById<ImageView?>(R.id.img_remove)?.setOnClickListener({
                listener.onDelete(comment!!)
                view.findViewById<SwipeLayout?>(R.id.layout_swipe)?.close()
            })
            // Reply and report leave the swipe panel as it is; only edit and remove close it.
            view.findViewById<CustomImageView?>(R.id.img_reply)?.setOnClickListener({
                listener.onReply(comment!!)
            })
            view.findViewById<ImageView?>(R.id.img_report)?.setOnClickListener({
                listener.onReport(comment!!)
            })
        }
    }
}
