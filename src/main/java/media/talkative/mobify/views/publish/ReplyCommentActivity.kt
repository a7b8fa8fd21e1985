/*
 * Shows one comment, its existing replies and an input box for writing a new reply. The comment
 * arrives as a serialized intent extra. The send button becomes clickable only while the input
 * holds text. Sending posts the reply through `CommentService` against either the comment's post
 * or its task. A successful send sets `RESULT_OK` and closes the screen; any other exit leaves the
 * result as `RESULT_CANCELED`.
 */
package media.talkative.mobify.views.publish

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.api.sync.CommentService
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_reply_comment.*
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.utilities.DateUtils

class ReplyCommentActivity : BaseToolbarActivity() {
    companion object

    private var accountComment: AccountComment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reply_comment)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        setToolbarTitle(getString(R.string.reply_comment))

        val login = MobifyApplication.getInstance().getLogin(true)
        // Set first so that leaving by back, up or an early return reports a cancel; only a
        // successful send changes it.
        setResult(Activity.RESULT_CANCELED)

        // The `!!` throws if the intent has no `COMMENT_PARAM` extra; without a login the screen
        // stays empty after the early return.
        accountComment = intent.getSerializableExtra("COMMENT_PARAM")!! as AccountComment
        if (login == null || accountComment == null) return

        // Opens the keyboard so the reply box is ready for typing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        Picasso.with(this)
            .load(login.account.profile.avatar)
            .error(R.color.textLightGrey)
            .placeholder(R.color.textLightGrey)
            .into(img_avatar)

        Picasso.with(this)
            .load(accountComment?.owner?.avatar128)
            .error(R.color.textLightGrey)
            .placeholder(R.color.textLightGrey)
            .into(img_avatar_comment)

        // parse() leaves the parsed date in the formatter's calendar
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.parse(accountComment?.createdAt)

        txt_user_name.text = accountComment?.owner?.name
        txt_user_name_reply.text = accountComment?.owner?.name
        txt_comment.text = accountComment?.comment
        txt_create_at.text = DateUtils.formatRelativeTime(format.calendar.time)

        edt_comment.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                img_send.run {
                    // Empty input shows the send icon in the separator colour and makes it
                    // unclickable; any text turns it green and clickable.
                    setColorFilter(ContextCompat.getColor(this@ReplyCommentActivity, if (edt_comment.text.isEmpty()) R.color.colorSeparator else R.color.greenTalkative))
                    isClickable = edt_comment.text.isNotEmpty()
                }
            }

            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        })

        img_send.setOnClickListener(createSendClickListener())
        // `setOnClickListener` makes the view clickable, so the state is reset here to match the
        // initial, usually empty, text.
        img_send.isClickable = edt_comment.text.isNotEmpty()

        loadReplies()
    }

    /**
     * Replies are added in the order the set holds them, unlike `CommentAdapter`, which lists them
     * in reverse; the report button is hidden on each.
     */
    private fun loadReplies() {
        accountComment?.run {
            (accountCommentSet ?: taskCommentSet)?.apply {
                forEach {
                    val replyItem = layoutInflater.inflate(R.layout.comment_reply_item, layout_replies, false)
                    val report = replyItem.findViewById<ImageView>(R.id.img_report)
                    report.visibility = View.GONE
                    Picasso.with(this@ReplyCommentActivity)
                        .load(it.owner?.avatar128)
                        .error(R.color.textLightGrey)
                        .placeholder(R.color.textLightGrey)
                        .into(replyItem.findViewById<CircleImageView>(R.id.img_avatar))
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                    format.timeZone = TimeZone.getTimeZone("GMT")
                    format.parse(it.createdAt)
                    replyItem.findViewById<TextView>(R.id.txt_user_name).text = it.owner?.name
                    replyItem.findViewById<TextView>(R.id.txt_comment).text = it.comment
                    replyItem.findViewById<TextView>(R.id.txt_create_at).text = DateUtils.formatRelativeTime(format.calendar.time)
                    layout_replies.addView(replyItem)
                }
            }
        }
    }

    private fun createSendClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The reply's parent comes from the post id if it parses as a Long; for example, post
            // "42" posts a `POST_COMMENT` under 42.
            var parentId: Long? = accountComment?.post?.toLongOrNull()
            var commentType: CommentService.CommentType = CommentService.CommentType.POST_COMMENT

            // If the post id is null or not numeric, it falls back to the task: post null and task
            // "7" gives a `TASK_COMMENT` under 7.
            if (parentId == null) {
                parentId = accountComment?.task?.toLongOrNull()
                commentType = CommentService.CommentType.TASK_COMMENT
            }

            // If neither id parses, the click does nothing and no request is made.
            if (parentId != null) {
                CommentService.postComment(commentType, edt_comment.text.toString(), accountComment?.getId(), parentId, object: CommentService.CommentCallback {
                    override fun onStart() = showLoadingSpinner()
                    override fun onFinish() = hideLoadingSpinner()
                    // On failure the typed text stays in the box and the screen stays open, so the
                    // user can send again.
                    override fun onError() { showError(getString(R.string.generic_error)) }
                    override fun onSuccess(data: Any?) {
                        // After success the box is cleared and the keyboard hidden before the
                        // result is set and the screen closes.
                        edt_comment.setText("")

                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(edt_comment.windowToken, 0)

                        this@ReplyCommentActivity.setResult(Activity.RESULT_OK)
                        this@ReplyCommentActivity.finish()

                    }
                })
            }
        }
    }

    /**
     * Closing by the up arrow keeps the `RESULT_CANCELED` set in `onCreate`.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
