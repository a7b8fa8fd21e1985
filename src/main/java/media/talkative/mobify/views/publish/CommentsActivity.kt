/*
 * Shows the comments of one post or task taken from the intent, loading them page by page into a
 * reversed list and letting the user post, edit, report, delete and reply. onCreate reads the
 * extras, loads the avatars, wires the send button, sets page to 1 and calls loadComments. Every
 * successful change (post, edit, report, delete, reply result) sets page back to 1 and reloads,
 * which rebuilds the adapter from the first page. The page, hasMore and loading fields are shared
 * by the fetch callback and the scroll listener: onStart sets loading, onFinish clears it, and
 * onSuccess advances page only when the server reports a next page. The edit modal takes the place
 * of the comment card while it is open, and the back key closes it first.
 */
package media.talkative.mobify.views.publish

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.sync.CommentService
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_comments.*
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Task
import media.talkative.mobify.utilities.DpUtils

class CommentsActivity : BaseToolbarActivity(), CommentAdapter.CommentActionListener {

    companion object

    /**
     * Filled from the intent extras in onCreate, which stops setting up the screen when both are
     * null.
     */
    private var publishPost: PublishPost? = null
    private var task: Task? = null

    /**
     * Page number passed to fetchComments. It is reset to 1 before every full reload and advanced
     * after a successful load only while more pages exist.
     */
    private var page: Int = 0
    /**
     * Copied from the paginator's next link on each successful load. The scroll listener uses it
     * to decide whether another page may be requested.
     */
    private var hasMore: Boolean = false
    /**
     * True from a fetch's onStart until its onFinish, so scrolling cannot start a second page load
     * while one is still running.
     */
    private var loading: Boolean = false
    /**
     * Set to reverse layout in onCreate, so adapter position 0 is drawn at the bottom next to the
     * input.
     */
    private var layoutManager = LinearLayoutManager(this)

    // Shows the list unless its adapter is empty, in which case the placeholder is shown instead.
    private fun updateListVisibility() {
        // When the list or its adapter is null, itemCount is null, which is not 0. So before any
        // adapter exists the list is shown and the placeholder hidden.
        val show = list?.adapter?.itemCount != 0
        list?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        placeholder?.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    // Shows the modal to edit a comment.
    private fun showEditModal() {
        layout_edit_modal.visibility = View.VISIBLE
        card_comment.visibility = View.GONE
        // The field gets focus before the keyboard is requested so the keyboard has a view to type
        // into, and the cursor is placed at the start of the text.
        edt_comment_modal.requestFocus()
        edt_comment_modal.setSelection(0)

        // Open keyboard
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(edt_comment_modal, 0)

        // hideEditModal restores the comments title.
        supportActionBar?.setTitle(getString(R.string.edit_comment))
    }

    // Hides the modal to edit a comment.
    private fun hideEditModal() {
        layout_edit_modal.visibility = View.GONE
        card_comment.visibility = View.VISIBLE
        // Hide keyboard
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(edt_comment_modal.windowToken, 0)

        supportActionBar?.setTitle(getString(R.string.comments))
    }

    /**
     * Fetches the current page for the post or task. On the first page, or when there is no
     * adapter yet, it replaces the adapter; otherwise it passes the results to the existing
     * adapter. Callers set page first, and the scroll listener calls this again with the page
     * already advanced.
     */
    private fun loadComments() {
        // Get object id.
        var id: Long = 0
        // If both targets are null, id stays 0 with the post type, but onCreate returns before the
        // first load in that case.
        var commentType = CommentService.CommentType.POST_COMMENT
        if (publishPost != null) {
            id = publishPost!!.postId
        } else if (task != null) {
            id = task!!.id
            commentType = CommentService.CommentType.TASK_COMMENT
        }

        // Get comments for the given post or task.
        CommentService.fetchComments(commentType, id, object : CommentService.CommentCallback {

            override fun onStart() {
                loading = true
                // If this is the first page we need to show a spinner that will handle loading
                // states for the UI.
                if (page == 1) {
                    // Later pages load without the spinner, but onFinish hides it whatever the
                    // page.
                    showLoadingSpinner()
                }
            }

            override fun onSuccess(result: Any?) {
                // onSuccess receives Any?, so the result is cast to a paginator of comments here.
                val paginator = result as Paginator<AccountComment>
                hasMore = paginator.next != null
                // A page-1 load after a change builds a new adapter, which drops any older pages
                // that were appended before.
                if (list.adapter == null || page == 1) {
                    list.adapter = CommentAdapter(this@CommentsActivity, paginator.results,
                            this@CommentsActivity, hasMore)
                    // The adapter is rebuilt on every reload, so old scroll listeners are removed
                    // first. Otherwise they would stack up and each would try to load the next
                    // page.
                    list.clearOnScrollListeners()

                    // Setup listener that will help loading more elements as the list is scrolled up.
                    list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // In the reversed layout, higher positions sit at the top, so
                            // scrolling up (dy < 0) moves toward the end of the adapter.
                            val callForTop = dy < 0
                            if (callForTop) {
                                // pastVisibleItem holds the total item count and firstVisibleItem
                                // the highest visible position. With 20 items, a load starts once
                                // position 15 is visible (20 <= 15 + 5) but not at position 14 (20
                                // <= 19 is false).
                                val pastVisibleItem = layoutManager.getItemCount()
                                val firstVisibleItem = layoutManager.findLastVisibleItemPosition()
                                // Load the next page when getting close to the top of the list.
                                if (!loading && pastVisibleItem <= (firstVisibleItem + 5) && hasMore) {
                                    // Uses the page number that the previous onSuccess already
                                    // advanced.
                                    loadComments()
                                }
                            }
                        }
                    })
                } else {
                    (list.adapter as CommentAdapter).updateComments(paginator.results, hasMore)
                }
                // Runs after the adapter changes, so an empty result shows the placeholder.
                updateListVisibility()
                if (hasMore)
                    // On the last page, page stays the same and hasMore stops further scroll
                    // loads.
                    page++
            }

            override fun onError() {
                // loading and the spinner are still cleared by onFinish, which runs after this.
                showError(getString(R.string.generic_error))
            }

            override fun onFinish() {
                loading = false
                hideLoadingSpinner()
            }

        }, page)
    }

    /**
     * Builds the send button handler. It picks the target the same way loadComments does, posts
     * the text of edt_comment, and on success reloads from page 1.
     */
    private fun createSendListener(): View.OnClickListener {
        return View.OnClickListener {

            // Get object id.
            var id: Long = 0
            var commentType = CommentService.CommentType.POST_COMMENT
            if (publishPost != null) {
                id = publishPost!!.postId
            } else if (task != null) {
                id = task!!.id
                commentType = CommentService.CommentType.TASK_COMMENT
            }

            // Post comment.
            CommentService.postComment(commentType, edt_comment.text.toString(), null, id, object : CommentService.CommentCallback {

                override fun onStart() {
                    // This callback's onFinish does nothing, so the spinner is hidden either by
                    // the reload's onFinish after success or by onError.
                    showLoadingSpinner()
                }

                override fun onSuccess(result: Any?) {
                    // Clearing the text fires the TextWatcher in onCreate, which greys the send
                    // icon and makes it unclickable again.
                    edt_comment.setText("")
                    // Hide keyboard
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(edt_comment.windowToken, 0)

                    page = 1
                    loadComments()
                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                override fun onFinish() {
                }

            })
        }
    }

    /**
     * Shows the report reasons from a string array. The tapped index picks the text that is sent
     * as the reason, so tapping the second item sends element 1.
     */
    override fun onReport(accountComment: AccountComment) {
        val builder = AlertDialog.Builder(this@CommentsActivity)
        builder.setTitle(R.string.report_comment_question)

        builder.setItems(R.array.report_comment_answers, DialogInterface.OnClickListener { dialog, which ->
            val commentType = if (task != null) CommentService.CommentType.TASK_COMMENT else CommentService.CommentType.POST_COMMENT
            val reason = resources.getStringArray(R.array.report_comment_answers)[which]
            val commentId = accountComment.id
            CommentService.reportComment(commentType, reason, commentId, object : CommentService.CommentCallback {

                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onSuccess(result: Any?) {
                    showSuccess(getString(R.string.generic_success))

                    // The reload's onFinish hides the spinner shown in onStart.
                    page = 1
                    loadComments()
                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                override fun onFinish() {
                }

            })
        })

        builder.setNegativeButton(R.string.cancel, CancelListener)

        val alertDialog: AlertDialog = builder.create()

        // Change divider color
        val listView = alertDialog.getListView()
        // The list's dividers are recolored and set to 1dp before the dialog is shown.
        listView.setDivider(ColorDrawable(resources.getColor(R.color.colorSeparator)))
        listView.dividerHeight = DpUtils.dpToPx(1)

        showDialog(alertDialog)
    }

    /**
     * Fills the modal with the comment's current text and binds both modal buttons again on each
     * call. Each new listener replaces the previous one, so the update always uses this comment's
     * id and parentId.
     */
    override fun onEdit(accountComment: AccountComment, parentId: Long?) {
        edt_comment_modal.setText(accountComment.comment)
        showEditModal()

        // Setup listeners
        btn_cancel_modal.setOnClickListener {
            hideEditModal()
        }
        btn_update_modal.setOnClickListener {
            val commentType = if (task != null) CommentService.CommentType.TASK_COMMENT else CommentService.CommentType.POST_COMMENT
            // The edited text is sent through postReply together with the comment id and the given
            // parentId.
            CommentService.postReply(commentType, edt_comment_modal.text.toString(),
                    accountComment.id, parentId, object : CommentService.CommentCallback {

                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onSuccess(result: Any?) {
                    // The modal is closed before the reload, which puts the title back and hides
                    // the keyboard.
                    hideEditModal()
                    showSuccess(getString(R.string.generic_success))

                    page = 1
                    loadComments()
                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                override fun onFinish() {
                }

            })
        }
    }

    /**
     * Asks for confirmation; only the positive button sends the removal, and the negative button
     * just dismisses.
     */
    override fun onDelete(accountComment: AccountComment) {
        val builder = AlertDialog.Builder(this@CommentsActivity)
        builder.setTitle(R.string.confirm)
        builder.setMessage(R.string.confirm_comment_delete)

        // Remove the comment once the user confirms.
        builder.setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, id ->
            val commentType = if (task != null) CommentService.CommentType.TASK_COMMENT else CommentService.CommentType.POST_COMMENT
            CommentService.removeComment(commentType, accountComment.id, object : CommentService.CommentCallback {

                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onSuccess(result: Any?) {
                    // No message is shown on success; reloading from page 1 drops the deleted
                    // comment from the list.
                    page = 1
                    loadComments()
                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                override fun onFinish() {
                }

            })
        })
        builder.setNegativeButton(R.string.no, DismissListener)

        showDialog(builder.create())
    }

    /**
     * Opens the reply screen with the comment under COMMENT_PARAM. Request code 100 is checked in
     * onActivityResult.
     */
    override fun onReply(accountComment: AccountComment) {
        startActivityForResult(Intent(this, ReplyCommentActivity::class.java)
                .putExtra("COMMENT_PARAM", accountComment),
                100)
    }

    // To refresh the list of comments.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the reply screen reloads; any other code or a cancel goes to the
        // base class.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            page = 1
            loadComments()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Closes the edit modal first if it is open.
    override fun onBackPressed() {
        if (layout_edit_modal.visibility == View.VISIBLE) {
            hideEditModal()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(getString(R.string.comments))
        val login = MobifyApplication.getInstance().getLogin(true)

        if (intent.hasExtra("PUBLISH_PARAM")) {
            // Both extras are read before the check below, which needs at least one of them to be
            // set.
            publishPost = intent.getSerializableExtra("PUBLISH_PARAM") as PublishPost?
        }
        if (intent.hasExtra("TASK_PARAM")) {
            task = intent.getSerializableExtra("TASK_PARAM") as Task?
        }

        // On this early return the layout stays on screen, but nothing is loaded and no listeners
        // are set.
        if (login == null || (publishPost == null && task == null))
            return


        if (intent.getBooleanExtra("OPEN_KEYBOARD_PARAM", false)) {
            // Show keyboard on activity open.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            // Avoid keyboard on activity open.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }

        // Load the user's avatar into both comment inputs.
        Picasso.with(this)
                .load(login.account.profile.avatar)
                .error(R.color.textLightGrey)
                .placeholder(R.color.textLightGrey)
                .into(img_avatar)

        Picasso.with(this)
                .load(login.account.profile.avatar)
                .error(R.color.textLightGrey)
                .placeholder(R.color.textLightGrey)
                .into(img_avatar_modal)

        // Must be set before the first load so the first page appears at the bottom, next to the
        // input.
        layoutManager.setReverseLayout(true)
        list.layoutManager = layoutManager

        // No adapter exists yet, so this shows the list and hides the placeholder.
        updateListVisibility()
        // With page set to 1, the first load shows the spinner and creates the adapter.
        page = 1
        loadComments()

        edt_comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // set icon color
                val imgSend = img_send
                // The icon turns green and becomes clickable only while the text is not empty.
                imgSend.setColorFilter(ContextCompat.getColor(this@CommentsActivity,
                        if (edt_comment.text.isEmpty()) R.color.colorSeparator else R.color.greenTalkative))
                img_send.setClickable(edt_comment.text.isNotEmpty())
            }
        })

        img_send.setOnClickListener(createSendListener())
        // Setting a click listener makes the view clickable, so this runs after it to match the
        // text, which starts empty unless restored. The watcher only reacts to later changes.
        img_send.setClickable(edt_comment.text.isNotEmpty())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation just closes this screen instead of opening a parent activity.
        finish()
        return true
    }
}
