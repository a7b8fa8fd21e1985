/*
 * Hosts the scrolling, searchable list of timeline entries and forwards what the user does on a
 * card to the hosting activity. Loading goes out through TimelineFetcher, and the pages come back
 * through the dispatcher callbacks registered in onCreate. onTimelineLoaded filters each page,
 * then builds or extends the adapter and advances currentPage. The scroll listener uses
 * currentPage, hasNext and loading to ask for the next page. The search word in foundWord is used
 * by every fetch, and mReviewing and pickingImage stop onResume and other callbacks from reloading
 * the list while a review card or a pick is in progress.
 */
package app.timeline

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout

import app.organization.adapter.PublishPostViewHolder
import app.organization.adapter.RumorViewHolder
import app.api.sync.TaskManager
import app.api.sync.TimelineFetcher
import app.events.EventDispatcher
import app.account.events.AccountListener
import app.task.events.TaskActionListener
import app.task.events.TaskListener
import app.task.card.actions.TaskCardActions
import solreMex.TimelineListener as TimelineEventListener

import media.talkative.mobify.R
import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.activities.RumorDetailActivity
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.DelayedTask
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline
import media.talkative.mobify.utilities.ThemeDrawables
import media.talkative.mobify.utilities.SocialLoginManager
import media.talkative.mobify.utilities.TutorialManager
import media.talkative.mobify.views.publish.CommentsActivity
import com.orm.SugarRecord
import timeline.adapter.TimelineAdapter

class TimelineFragment : BaseFragment(), TimelineEventListener, TaskCardActions,
    AccountListener, TaskActionListener, PublishPostViewHolder.OnPublishClickListener,
    RumorViewHolder.OnRumorClickListener, TaskListener {

    /**
     * Implemented by the host activity and read into listener in onActivityCreated; nearly every
     * card action that needs a network login or another screen is passed through one of these
     * methods.
     */
    interface TimelineListener {
        fun facebookComment(task: Task)
        fun instagramInteract(task: Task)
        fun requestSocialLogin(iconRes: Int, networkName: String, callback: SocialLoginManager.LoginCallback?)
        fun showMessage(message: String?)
        fun answerPoll(task: Task, answers: Map<String, String>?)
        fun answerMultiPoll(task: Task, answers: Map<String, String>?)
        fun sendImageAnswer(task: Task, answers: Map<String, String>?)
        fun openUrl(url: String?)
        fun facebookWatch(task: Task)
        fun sendMessageAnswer(task: Task, answers: Map<String, String>?)
        fun twitterLike(task: Task)
        fun updateProfile(task: Task, answers: Map<String, String>?)
        fun whatsappMessage(task: Task)
        fun instagramPost(task: Task)
        fun facebookShare(task: Task)
        fun whatsappMovie(task: Task)
        fun whatsappImage(task: Task)
        fun twitterRetweet(task: Task)
        fun openTaskDetails(task: Task?)
        fun youtubeTask(task: Task)
        fun twitterPost(task: Task)
        fun vimeoTask(task: Task)
        fun checkIn(task: Task)
        fun linkedinTask(task: Task)
        fun readTask(task: Task)
        fun whatsappLink(task: Task)
        fun openUrlTask(task: Task)
        fun tweet(task: Task)
        fun facebookLike(task: Task)
        fun facebookPost(task: Task)
    }

    /**
     * Stateless singleton shared by every dialog that only needs a button to dismiss itself.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Request code used by requestPermissions and matched again in onRequestPermissionsResult; the
     * two must stay equal.
     */
    private val mPermsRequestCode = 2
    private val mRefreshRequestCode = 3
    /**
     * Request code for the CommentsActivity launches in deleteTask and shareTask; a RESULT_OK
     * under it reloads the list in onActivityResult.
     */
    private val mCommentRequestCode = 100

    /**
     * Next page to request; reset to 1 by loadTimeline and moved forward only in onTimelineLoaded
     * once a non-empty page arrives.
     */
    private var currentPage = 1
    private var linearLayoutManager: ScrollLinearLayoutManager? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: TimelineAdapter? = null

    /**
     * Set by onTimelineRefreshing and cleared by onTimelineCleared; while true the scroll listener
     * requests no further page.
     */
    private var loading: Boolean = false
    /**
     * Null until onActivityCreated runs, so any forwarding call made before then does nothing.
     */
    private var listener: TimelineListener? = null
    /**
     * True while the selected task is a review card; it stops onResume, onTaskDeleted and
     * onAccountUpdated from reloading the list.
     */
    private var mReviewing: Boolean = false
    /**
     * True from the moment the pick is started in loadWithPicker until its result comes back, so
     * onResume skips the reload in between.
     */
    private var pickingImage: Boolean = false
    /**
     * Callback kept across the permission request so that onRequestPermissionsResult can retry the
     * pick with it.
     */
    private var mPendingPickCallback: d.j.a.l.b_2? = null
    /**
     * Search filter passed to every fetch; null means no filter.
     */
    private var foundWord: String? = null
    /**
     * Taken from paginator.next in onTimelineLoaded; the scroll listener asks for more only while
     * it is true.
     */
    private var hasNext = false
    private var searchItem: MenuItem? = null
    private var searchView: SearchView? = null

    override fun showMessage(msg: String?) {
        listener?.showMessage(msg)
    }

    /**
     * Any non-review selection clears the flag, so reloads resume after the user moves on from a
     * review card.
     */
    override fun onTaskSelected(task: Task) {
        mReviewing = "review" == task.type
    }

    /**
     * Both flags are reset here; loading stays true until onTimelineCleared.
     */
    override fun onTimelineRefreshing(refreshing: Boolean) {
        loading = true
        mReviewing = false
    }

    override fun onTasksLoaded() {

    }

    override fun onTasksError() {
    }

    override fun showLoading() {

    }

    /**
     * The pull-to-refresh gesture is turned off while the empty state is shown and turned back on
     * here.
     */
    override fun hideLoading() {
        mRefreshLayout?.isEnabled = true
    }

    override fun showEmpty() {
        mRefreshLayout?.isEnabled = false
    }

    override fun openUrl(url: String?) {
        listener?.openUrl(url)
        loadTimeline(false)
    }

    /**
     * Fills and expands the search box with the filter and reloads with it; setQuery with submit
     * true also reaches onQueryTextSubmit, so setSearchWord can run twice.
     */
    override fun onTimelineError(filter: String) {
        searchItem?.expandActionView()
        searchView?.setQuery(filter, true)
        setSearchWord(filter)
    }

    fun setSearchWord(foundWord: String) {
        // An empty query becomes null, so the fetch runs without a filter.
        this.foundWord = if (foundWord.isNotEmpty()) foundWord else null
        loadTimeline(false)
    }

    override fun editTask(task: Task?) {
        TutorialManager.showTutorial(context, 7, false, true)
    }

    override fun deleteTask(task: Task?) {
        startActivityForResult(
            Intent(context, CommentsActivity::class.java)
                .putExtra("TASK_PARAM", task),
            mCommentRequestCode
        )
    }

    override fun reportTask(task: Task?) {
        listener?.openTaskDetails(task)
    }

    /**
     * Returns false when no adapter has been built yet, so "not loaded" is reported the same as
     * "has items".
     */
    fun isAdapterEmpty(): Boolean {
        return if (adapter != null) {
            adapter!!.isEmpty
        } else false
    }

    /**
     * Ends both the paging guard and the swipe spinner.
     */
    override fun onTimelineCleared() {
        loading = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.isRefreshing = false
    }

    /**
     * Only the first page can show the empty state; an empty later page leaves the items already
     * shown in place.
     */
    override fun onTimelineEmpty() {
        if (currentPage == 1) {
            view?.findViewById<ScrollView>(R.id.view_no_items)?.visibility = View.VISIBLE
        }
    }

    fun openPostalCodeSearch() {
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.buscacep.correios.com.br/")))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A safe-cast-free cast, so an activity that does not implement TimelineListener throws
        // here, while a null activity leaves listener null.
        listener = activity as TimelineListener?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Under the refresh code, a reload also needs a non-null result Intent; its content is not
        // read.
        if (requestCode == mRefreshRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                loadTimeline(false)
            }
        } else if (requestCode == mCommentRequestCode && resultCode == Activity.RESULT_OK) {
            // Returning OK from the comments screen reloads from page 1 so any change made there
            // shows up.
            loadTimeline(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Each registration here is undone in onDestroy; both lists must stay in step, or the
        // dispatcher keeps a reference to a destroyed fragment.
        EventDispatcher.getInstance().addTaskActionListener(this)
        EventDispatcher.getInstance().addTimelineListener(this)
        EventDispatcher.getInstance().addAccountListener(this)
        EventDispatcher.getInstance().addTaskFlagListener(this)
        val sharedPrefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        // A tag saved under filterByTag becomes the first filter, so the first load in onResume
        // already uses it; onCreateOptionsMenu reads the same key again and then removes it.
        val foundWord = sharedPrefs.getString("filterByTag", null)
        if (foundWord != null) {
            this.foundWord = foundWord
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu)

        searchItem = menu.findItem(R.id.search)
        // The context!! here requires the fragment to be attached when the menu is built.
        searchItem?.icon?.setColorFilter(ThemeDrawables.resolvePrimaryColor(context!!, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

        // The search view is shown expanded and without a submit button, so a search runs only on
        // the keyboard's submit action.
        searchView = MenuItemCompat.getActionView(searchItem) as SearchView?
        searchView?.isSubmitButtonEnabled = false
        searchView?.setIconifiedByDefault(false)
        searchView?.isIconified = false

        activity?.let {
            val appBarLayout = it.findViewById<View>(R.id.app_bar_layout) as AppBarLayout?
            appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                // Runs on every offset change of the app bar; while the search action view is
                // expanded, each ImageButton child of the toolbar gets the tinted back icon.
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                    // re-tints the toolbar's back button while the search view is expanded
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                        for (i in 0 until toolbar.childCount) {
                            // The !! cannot throw here because searchItem has just been checked
                            // for null.
                            if (context != null && searchItem != null && searchItem?.isActionViewExpanded!!) {
                                val toolbar2 = activity?.findViewById<Toolbar>(R.id.toolbar)
                                val v = if (activity != null && toolbar2 != null) toolbar2.getChildAt(i) else null
                                if (v is ImageButton) v.setImageDrawable(ThemeDrawables.getTintedBackIcon(context!!))
                            }
                        }
                    }
                }
            })
        }

        searchView?.setQueryHint(resources.getString(R.string.search_organizations))
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning true marks the submit as handled, so the search view does nothing more
            // with it.
            override fun onQueryTextSubmit(query: String): Boolean {
                setSearchWord(query)
                return true
            }

            // Typing alone never reloads; only a submit changes foundWord.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                searchView?.requestFocus()
                return true
            }

            // Collapsing the search clears the query and drops the filter, which reloads the
            // unfiltered timeline from page 1.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchView?.setQuery("", true)
                searchView?.clearFocus()
                setSearchWord("")
                return true // Return true to collapse action view
            }
        })

        val sharedPrefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        val tag = sharedPrefs.getString("filterByTag", null)
        // Reopens the search with the stored tag; submit true runs onQueryTextSubmit, which sets
        // the filter and reloads.
        if (tag != null) {
            searchItem?.expandActionView()
            searchView?.setQuery(tag, true)
        }

        // The key is removed after it is read, so the tag is used for one menu build only; later
        // rebuilds start with an empty search.
        sharedPrefs.edit().remove("filterByTag").apply()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline, container, false)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeTaskActionListener(this)
        EventDispatcher.getInstance().removeTimelineListener(this)
        EventDispatcher.getInstance().removeAccountListener(this)
        EventDispatcher.getInstance().removeTaskFlagListener(this)

        super.onDestroy()
    }

    override fun onPublishClick(publishPost: PublishPost) {
        val bundle = Bundle()
        bundle.putBoolean("FROM_DEEP_LINK_PARAM", true)
        bundle.putLong("publish_id", publishPost.postId)

        startActivity(Intent(context, PublishDetailActivity::class.java).putExtras(bundle))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == mPermsRequestCode) {
            // Both grants are required, in the order requested (storage, then camera). For
            // example, results [GRANTED, DENIED] show the denied dialog. The retry passes
            // isFirstTry as false, so a grant that still fails does not ask again in a loop.
            if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // we have heard back from our request for camera and write external storage.
                // if the image picker is not opened there, gives it a try now
                loadWithPicker(false, mPendingPickCallback)
            } else {
                showPermissionsDeniedDialog()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads from page 1 unless a pick is in progress or a review
        // card is open.
        if (!pickingImage && !mReviewing) {
            loadTimeline(false)
        }
    }

    override fun onRumorClick(rumor: Rumor) {
        val bundle = Bundle()
        bundle.putBoolean("FROM_DEEP_LINK_PARAM", true)
        bundle.putLong("rumor_id", rumor.id)

        startActivity(Intent(context, RumorDetailActivity::class.java).putExtras(bundle))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same manager is read by the scroll listener and switched on again in
        // onTimelineLoaded and onTaskSynced.
        linearLayoutManager = ScrollLinearLayoutManager(context)
        val recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = linearLayoutManager
        mRefreshLayout = view.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout?

        (view.findViewById<View>(R.id.recycler_view) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val itemCount = linearLayoutManager?.itemCount
                val visibleItemCount = linearLayoutManager?.findLastVisibleItemPosition()
                // Asks for the next page once the last visible position comes within five of the
                // item count. For example, 20 items with position 15 visible gives 20 <= 20, so a
                // load starts if hasNext is true and nothing is loading.
                if (!loading && itemCount!! <= visibleItemCount!! + 5 && hasNext) {
                    // Passes the field currentPage, which onTimelineLoaded has already moved to
                    // the next page number.
                    loadPage(true, currentPage)
                }
            }
        })

        (view.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorAccent)
        (view.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout).setOnRefreshListener {
            loadTimeline(true)
        }
    }

    override fun clearTasks() {
        loadTimeline(false)
    }

    /**
     * Always restarts at page 1 and clears hasNext, so the scroll listener asks for no page until
     * the new first page reports a next link.
     */
    private fun loadTimeline(fillGaps: Boolean) {
        currentPage = 1
        hasNext = false

        TimelineFetcher.getInstance().fetchTimeline(fillGaps, currentPage, null, null, foundWord)
    }

    /**
     * Filters the page, then either extends the list or replaces it depending on whether this is a
     * first page (previous is null), and finally moves currentPage forward.
     */
    override fun onTimelineLoaded(paginator: Paginator<Timeline>) {
        val results = paginator.results
        // Tasks saved as DelayedTask records are hidden from every page that comes back.
        val delayedTasks = SugarRecord.listAll(DelayedTask::class.java)
        if (!delayedTasks.isEmpty()) {
            val delayedTimeLines = ArrayList<Timeline>()
            // For each delayed task, only the first matching timeline entry is collected because
            // of the break; a second entry with the same task id would stay.
            for (delayedTask in delayedTasks) {
                for (timeline in results)
                    if ("task" == timeline.type) {
                        val task = timeline.obj as Task
                        if (delayedTask.getTaskId() == task.id) {
                            delayedTimeLines.add(timeline)
                            break
                        }
                    }
            }
            results!!.removeAll(delayedTimeLines)
        }
        // Must be set before the adapter call below, which receives it.
        hasNext = paginator.next != null
        linearLayoutManager?.setScrollEnabled(true)
        mRefreshLayout?.isEnabled = true
        // A first page always builds a new adapter, even when one exists, so a reload replaces the
        // list instead of adding to it.
        if (adapter != null && paginator.previous != null) {
            adapter!!.appendPage(results, hasNext, collectOrganizations(results))
        } else {
            adapter = TimelineAdapter(results, hasNext, collectOrganizations(results), this, this, this)
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        }

        // An empty first page shows the empty view and hides the list; an empty later page changes
        // nothing and leaves currentPage where it is.
        if (results!!.isEmpty()) {
            if (paginator.previous == null) {
                currentPage = 1
                view?.findViewById<ScrollView>(R.id.view_no_items)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.recycler_view)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<ScrollView>(R.id.view_no_items)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.visibility = View.VISIBLE

            // After the first page the next request is page 2; after that each page adds one. For
            // example, pages 1, 2 and 3 loaded leave currentPage at 4.
            if (paginator.previous == null) {
                currentPage = 2
            } else {
                currentPage++
            }
        }
    }

    override fun setTaskChecked(task: Task, isReached: Boolean) {
        // Submits only when the stored state differs from the new one, so a repeated tap with the
        // same value sends nothing.
        if (task.isMeCreateThunderclapWololo != isReached) {
            TaskManager.getInstance().submitTask(task, !isReached)
        }
    }

    override fun shareTask(task: Task?) {
        startActivityForResult(
            Intent(context, CommentsActivity::class.java)
                .putExtra("TASK_PARAM", task)
                .putExtra("OPEN_KEYBOARD_PARAM", true),
            mCommentRequestCode
        )
    }

    /**
     * Clears the review guard before leaving the app for the store page, so the next onResume
     * reloads the list.
     */
    override fun refresh() {
        mReviewing = false
        val uri = Uri.parse("market://details?id=" + MobifyApplication.getInstance().packageName)
        val it = Intent(Intent.ACTION_VIEW, uri)
        startActivity(it)
    }

    /**
     * A deletion reloads from page 1 unless a review card is being shown.
     */
    override fun onTaskDeleted(task: Task?) {
        if (!mReviewing) {
            loadTimeline(false)
        }
    }

    override fun onTaskSynced(task: Task) {
        // The UI changes are posted to the UI thread; when the fragment has no activity, nothing
        // runs.
        activity?.runOnUiThread {
            // A synced review card is only redrawn in place; any other synced task is added to the
            // adapter and scrolling and swipe are switched back on.
            if ("review" == task.type) {
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.addTask(task)
                linearLayoutManager?.setScrollEnabled(true)
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.isEnabled = true
            }

            // If the adapter is still empty after the update, the empty view is shown in place of
            // the list.
            if (adapter?.itemCount == 0) {
                view?.findViewById<ScrollView>(R.id.view_no_items)
                    ?.visibility = View.VISIBLE

                view?.findViewById<RecyclerView>(R.id.recycler_view)
                    ?.visibility = View.GONE
            }
        }
    }

    override fun onTaskFieldChanged(field: String?, task: Task?) {
        if ("review" == task?.type) {
            // The !! cannot throw: the type check above is true only for a non-null task.
            task!!.setmTaskDetail(null)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onTaskUpdated(task: Task, checked: Boolean) {
        adapter?.refreshItems()
    }

    /**
     * Unlike loadTimeline, this keeps currentPage and hasNext as they are and asks for the given
     * page with fillGaps true.
     */
    private fun loadPage(fillGaps: Boolean, currentPage: Int) {
        TimelineFetcher.getInstance().fetchTimeline(fillGaps, currentPage, null, null, foundWord)
    }

    override fun onAccountUpdated(acct: Account?, isDismission: Boolean?) {
        // Like onResume, keeps an answered review card (its thank-you or feedback layout) in place.
        if (!mReviewing) {
            loadTimeline(false)
        }
    }

    /**
     * Asks for a login only for the four channels that have an icon; a null or other channel
     * returns with no action.
     */
    override fun setResultCallback(task: Task, callback: SocialLoginManager.LoginCallback?) {
        val channel: String? = task.channel
        if (channel == null) {
            return
        }
        when (channel) {
            "twitter" -> {
                listener?.requestSocialLogin(R.drawable.icon_twitter, "Twitter", callback)
            }
            "instagram" -> {
                listener?.requestSocialLogin(R.drawable.icon_instagram, "Instagram", callback)
            }
            "facebook" -> {
                listener?.requestSocialLogin(R.drawable.icon_facebook, "Facebook", callback)
            }
            "linkedin" -> {
                listener?.requestSocialLogin(R.drawable.icon_linkedin, "LinkedIn", callback)
            }
        }
    }

    /**
     * Dispatches an answer in two stages: channel cases that return handle the task themselves,
     * while the two channels with empty cases fall through to the type switch at the end. Any
     * other channel returns without doing anything.
     */
    override fun sendAnswer(task: Task, answers: Map<String, String>?) {
        if (task.channel == null || activity == null) {
            return
        }

        // Holds the *_logged flags read below; when a flag is missing it is treated as not logged
        // in.
        val prefs = activity!!.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        // After a successful login this calls sendAnswer again with the same arguments, which goes
        // down the same channel branch; whether the login prompt appears again depends on the
        // stored flag for that channel.
        val successCallback = object : SocialLoginManager.LoginCallback {
            override fun onSuccess() {
                sendAnswer(task, answers)
            }

            override fun onError(message: String) {
                listener?.showMessage(getString(R.string.generic_error))
            }
        }
        when (task.channel) {
            "talkative" -> {
            }
            "youtube" -> {
                listener?.youtubeTask(task)
                return
            }
            "twitter" -> {
                if (!prefs.getBoolean("twitter_logged", false)) {
                    listener?.requestSocialLogin(R.drawable.icon_twitter, "Twitter", successCallback)
                    return
                }
                // A null type ends the call; a type not listed falls out of the when and returns
                // with no action.
                when (task.type ?: return) {
                    "like" ->
                        listener?.twitterLike(task)
                    "movie", "image", "message" ->
                        listener?.twitterPost(task)
                    "tweet" ->
                        listener?.tweet(task)
                    "retweet" ->
                        listener?.twitterRetweet(task)
                }
                return
            }
            "profile" -> {
                listener?.updateProfile(task, answers)
                return
            }
            "instagram" -> {
                if (!prefs.getBoolean("insta_logged", false)) {
                    listener?.requestSocialLogin(R.drawable.icon_instagram, "Instagram", successCallback)
                    return
                }
                when (task.type ?: return) {
                    "like", "comment" ->
                        listener?.instagramInteract(task)
                    "movie", "image", "message" ->
                        listener?.instagramPost(task)
                }
                return
            }
            "vimeo" -> {
                listener?.vimeoTask(task)
                return
            }
            "facebook" -> {
                // Unlike the other login-based channels, this branch checks no stored login flag
                // before dispatching by type.
                when (task.type ?: return) {
                    "like" ->
                        listener?.facebookLike(task)
                    "movie", "image", "message" ->
                        listener?.facebookPost(task)
                    "share" ->
                        listener?.facebookShare(task)
                    "watch" ->
                        listener?.facebookWatch(task)
                    "comment" ->
                        listener?.facebookComment(task)
                }
                return
            }
            "linkedin" -> {
                if (!prefs.getBoolean("li_logged", false)) {
                    listener?.requestSocialLogin(R.drawable.icon_linkedin, "LinkedIn", successCallback)
                    return
                }
                listener?.linkedinTask(task)
                return
            }
            "publishing" -> {
            }
            "whatsapp" -> {
                when (task.type ?: return) {
                    "link" ->
                        listener?.whatsappLink(task)
                    "message" ->
                        listener?.whatsappMessage(task)
                    "movie" ->
                        listener?.whatsappMovie(task)
                    "image" ->
                        listener?.whatsappImage(task)
                }
                return
            }
            else -> return
        }

        // Reached only for the two channels with empty cases above; a null type returns, and an
        // unlisted type does nothing.
        when (task.type ?: return) {
            "poll" ->
                listener?.answerPoll(task, answers)
            "multipoll" ->
                listener?.answerMultiPoll(task, answers)
            "image" ->
                listener?.sendImageAnswer(task, answers)
            "read" ->
                listener?.readTask(task)
            "open_url" ->
                listener?.openUrlTask(task)
            "checkin" ->
                listener?.checkIn(task)
            "message" ->
                listener?.sendMessageAnswer(task, answers)
        }
    }

    /**
     * Called with isFirstTry true, so missing permissions are requested once.
     */
    override fun loadImage(callback: d.j.a.l.b_2?) {
        loadWithPicker(true, callback)
    }

    override fun onTaskStatusChanged(status: String?, task: Task) {
        // Builds a login callback that, on success, sends the task with an empty answer map; only
        // the four listed channels start a login, and the status argument is not read.
        activity?.runOnUiThread {
            val r = object : SocialLoginManager.LoginCallback {
                override fun onSuccess() {
                    sendAnswer(task, HashMap())
                }

                override fun onError(message: String) {
                    listener?.showMessage(getString(R.string.generic_error))
                }
            }
            when (task.channel) {
                "twitter" -> {
                    listener?.requestSocialLogin(R.drawable.icon_twitter, "Twitter", r)
                }
                "instagram" -> {
                    listener?.requestSocialLogin(R.drawable.icon_instagram, "Instagram", r)
                }
                "facebook" -> {
                    listener?.requestSocialLogin(R.drawable.icon_facebook, "Facebook", r)
                }
                "linkedin" -> {
                    listener?.requestSocialLogin(R.drawable.icon_linkedin, "LinkedIn", r)
                }
            }
        }
    }

    /**
     * Both change callbacks only ask the adapter to refresh its items; neither reloads from the
     * server.
     */
    override fun onTaskChanged(task: Task, isNotifyDataSetChanged: Boolean) {
        adapter?.refreshItems()
    }

    override fun onAccountRefresh() {}

    /**
     * Tries to open an image picker.
     * First verifies if we have the necessary permissions, if not, requests them.
     */
    private fun loadWithPicker(isFirstTry: Boolean, callback: d.j.a.l.b_2?) {
        // Does nothing while the activity is missing or finishing, and the pending callback is
        // then not stored.
        if (activity != null && !activity!!.isFinishing) {
            val rp = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val rc = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)

            // Both storage and camera must already be granted to start; otherwise only a first try
            // asks for them, and a retry stops here without a prompt.
            if (rp == PackageManager.PERMISSION_GRANTED && rc == PackageManager.PERMISSION_GRANTED) {
                // remembered so that onResume does not reload the timeline while picking
                pickingImage = true
                d.j.a.h.b_2.a(d.j.a.g.a_2()).b_5(object : d.j.a.l.b_2 {
                    override fun onPickResult(result: d.j.a.f.a_2?) {
                        // Clears the flag before passing the result on, so the next onResume
                        // reloads again.
                        pickingImage = false
                        callback?.onPickResult(result)
                    }
                }).a(fragmentManager)
            } else if (isFirstTry) {
                // Stored before asking so that onRequestPermissionsResult can resume with the same
                // callback.
                mPendingPickCallback = callback
                requestMediaPermissions()
            }
        }
    }

    /**
     * gracefully asks the user for permission to write external storage and camera.
     */
    private fun requestMediaPermissions() {
        if (activity != null) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            // A rationale for either permission shows the explanation dialog first, and its OK
            // button sends the same request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
                //show some info to the user and after the requestPermission
                showPermissionRationale(permissions)
            } else {
                requestPermissions(permissions, mPermsRequestCode)
            }
        }
    }

    /**
     * builds and displays a dialog that asks to grant required permissions
     */
    private fun showPermissionsDeniedDialog() {
        if (context != null) {
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(getString(R.string.permissions_denied_title))
            builder.setMessage(getString(R.string.gps_permissions_denied_message))
            builder.setPositiveButton(R.string.yes, CancelClickListener)
            // The negative button asks again for the permissions, and the positive button only
            // dismisses the dialog.
            builder.setNegativeButton(R.string.no) { dialog, which -> requestMediaPermissions() }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false)
            showDialog(builder.create())
        }
    }

    /**
     * Displays a dialog explaining why is the app asking for some specific permissions and
     * asks the user if he wants to grant them.
     *
     * @param permissions the permissions that are required for a given operation.
     */
    private fun showPermissionRationale(permissions: Array<String>) {
        if (context != null) {
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(getString(R.string.required_permissions_title))
            builder.setMessage(getString(R.string.required_photo_permissions_message))
            // Requests with mPermsRequestCode, so the answer reaches the same branch in
            // onRequestPermissionsResult.
            builder.setPositiveButton(R.string.ok) { dialog, which -> requestPermissions(permissions, mPermsRequestCode) }
            builder.setCancelable(false)
            showDialog(builder.create())
        }
    }

    /**
     * Builds one OR query over the distinct organization ids of the entries, so a single lookup
     * returns all organizations the adapter needs for a page.
     */
    private fun collectOrganizations(list: List<Timeline>): List<Organization> {

        val orgIds = ArrayList<Long>()
        var condition = ""
        for (timeline in list) {

            val orgId: Long
            // Entries of any other type count as id 0, so a page containing them also adds "id =
            // 0" to the query.
            when (timeline.type) {
                "task" -> orgId = (timeline.obj as Task).organization
                "rumor" -> orgId = (timeline.obj as Rumor).organization
                "post" -> orgId = (timeline.obj as PublishPost).organization
                else -> orgId = 0
            }

            // Skipping ids already seen keeps each id once in the condition.
            if (!orgIds.contains(orgId)) {
                orgIds.add(orgId)
                condition += "id = $orgId OR "
            }
        }

        // An empty page returns an empty list without querying, since an empty condition would
        // leave nothing to cut.
        return if (orgIds.isNotEmpty()) {
            // Cuts the trailing " OR " of four characters. For example, ids 5 and 9 build "id = 5
            // OR id = 9 OR ", which becomes "id = 5 OR id = 9".
            val query = condition.substring(0, condition.length - 4)
            SugarRecord.find(Organization::class.java, query)
        } else {
            ArrayList()
        }
    }

    companion object {

        /**
         * Returns a fresh fragment with no arguments; its state is built later by the lifecycle
         * methods above.
         */
        fun create(): TimelineFragment {
            return TimelineFragment()
        }
    }
}
