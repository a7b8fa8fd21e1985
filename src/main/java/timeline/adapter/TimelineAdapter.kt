/*
 * Backs a scrolling timeline that mixes task cards, published posts and rumors, with an optional
 * loading row after the last entry. Each entry's view type comes from its timeline type and, for
 * tasks, from its channel and task type. All task types share the 0x10 bit, so creation and
 * binding recognise them with one mask. Every bound holder gets the same selection reference and a
 * fresh list of the known organizations, and the adapter clears that reference when it reshapes
 * the list. The rows shown come from filteredTimelines, which starts as a copy of the constructor
 * list; paging and added tasks change only that copy, while removal touches both lists.
 */
package timeline.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cards.social.ChannelTaskCard
import app.cards.social.PollTaskCard
import app.cards.social.ProfileTaskCard
import app.cards.social.ProfileTaskView
import app.cards.social.ReviewTaskCard
import app.cards.social.SocialCard
import app.cards.social.TaskViewHolder
import app.organization.adapter.PublishPostViewHolder
import app.organization.adapter.RumorViewHolder
import app.task.card.actions.TaskCardActions
import app.timeline.holder.BaseViewHolder
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline
import java.util.TreeSet

class TimelineAdapter(dataset: ArrayList<Timeline>, private var showLoading: Boolean,
                      organizations: List<Organization>, private val taskListener: TaskCardActions,
                      private val publishListener: PublishPostViewHolder.OnPublishClickListener,
                      private val rumorListener: RumorViewHolder.OnRumorClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the constructor's list itself rather than a copy, so removals below also change the
     * caller's list.
     */
    private var timelines = dataset
    /**
     * Bit shared by every task type; the publish, rumor and loading types 0x20, 0x40 and 0x01
     * leave it clear.
     */
    private val taskFlag = 0x10

    private val typeTaskText = taskFlag or 0x00
    private val typeTaskReview = taskFlag or 0x01
    private val typeTaskProfile = taskFlag or 0x02
    private val typeTaskPoll = taskFlag or 0x03
    private val typeTaskStandard = taskFlag or 0x04
    private val typeTaskSocial = taskFlag or 0x05
    private val typeTaskSocialProfile = taskFlag or 0x06
    private val typePublish = 0x20
    private val typeRumor = 0x40
    private val typeLoading = 0x01

    /**
     * The TreeSet orders organizations by their natural order and drops ones that compare equal,
     * so appending a known organization adds nothing.
     */
    private var organizations = TreeSet(organizations)
    private var filteredTimelines = ArrayList<Timeline>()
    /**
     * One reference handed to every card through bind, naming the holder this adapter treats as
     * selected.
     */
    private val selectedCard = TaskViewHolder.HolderRef()

    init {
        filteredTimelines.addAll(timelines)
        selectedCard.holder = null
    }

    fun appendPage(timeline: List<Timeline>, showLoading: Boolean, newOrganizations: List<Organization>) {
        // Adds only to the shown list, clears the selection reference and updates whether the
        // trailing loading row is counted.
        filteredTimelines.addAll(timeline)
        organizations.addAll(newOrganizations)

        selectedCard.holder = null
        this.showLoading = showLoading
        notifyDataSetChanged()
    }

    val isEmpty: Boolean
        get() = filteredTimelines.isEmpty()

    /**
     * An updated task replaces the card of the same id; a task not shown yet comes first.
     */
    fun addTask(task: Task) {
        val timeline = Timeline()
        timeline.type = "task"
        timeline.obj = task
        // Matches on the task id only; entries of other timeline types are skipped before the cast
        // to Task. Only filteredTimelines changes.
        val index = filteredTimelines.indexOfFirst { it.type == "task" && (it.obj as Task).getId() == task.getId() }
        if (index >= 0) filteredTimelines[index] = timeline else filteredTimelines.add(0, timeline)
        notifyDataSetChanged()
    }

    fun refreshItems() {
        notifyDataSetChanged()
    }

    fun performSelectedClick() : Boolean {
        // Clicks the referenced card's container as a tap would; returns false when no card is
        // referenced.
        val temp = selectedCard.holder
        if (temp != null) {
            temp.cardContainer.performClick()
            return true
        }
        return false
    }

    /**
     * The loading row sits after the last entry: 5 entries with showLoading give 6 rows, and
     * position 5 maps to the loading type.
     */
    override fun getItemCount() = filteredTimelines.size + (if (showLoading) 1 else 0)

    override fun getItemViewType(position: Int): Int {
        // Positions past the list, and entries whose timeline type is unknown, keep the loading
        // type.
        var type = typeLoading
        if (position < filteredTimelines.size) {
            val timeline = filteredTimelines[position]

            if ("task" == timeline.type) {
                val task = timeline.obj as Task
                // A task lacking a channel or a type falls back to the plain text card.
                if (task.channel == null || task.type == null) {
                    return typeTaskText
                }

                // Stays the result for the publishing and talkative channels when the task type is
                // not a poll-like one: channel talkative with type message gives 0x13, with any
                // other type 0x14.
                type = typeTaskStandard
                // Social channels and the profile cases return at once; an unknown channel gives
                // the text card.
                when (task.channel) {
                    "youtube", "twitter", "instagram", "vimeo",
                    "facebook", "linkedin", "whatsapp" -> return typeTaskSocial

                    "publishing", "talkative" -> when (task.type) {
                        "multipoll", "poll", "image", "message" -> type = typeTaskPoll
                    }

                    "profile" -> when (task.type) {
                        "review" -> return typeTaskReview
                        "twitter", "instagram", "facebook", "linkedin" -> return typeTaskSocialProfile
                        else -> return typeTaskProfile
                    }

                    else -> return typeTaskText
                }
            } else if ("post" == timeline.type) {
                type = typePublish
            } else if ("rumor" == timeline.type) {
                type = typeRumor
            }
        }
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading type binds nothing; every other bind gets a new mutable copy of the
        // organizations, so a holder changing its list leaves the set untouched.
        val type = getItemViewType(position)
        if (type == typeRumor) {
            val card = holder as BaseViewHolder<Rumor>
            val item = filteredTimelines[position].obj as Rumor
            card.bind(item, position,  true, organizations.toMutableList(),  selectedCard)
        } else if (type == typePublish) {
            val card = holder as BaseViewHolder<PublishPost>
            val item = filteredTimelines[position].obj as PublishPost
            card.bind(item, position,  true, organizations.toMutableList(), selectedCard)
        } else if (type and taskFlag == taskFlag) {
            val card = holder as BaseViewHolder<Task>
            val item = filteredTimelines[position].obj as Task
            card.bind(item, position,  true, organizations.toMutableList(), selectedCard)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An application flag picks the clear or the regular layout variant for all three card
        // kinds.
        val useClearCard = MobifyApplication.getInstance().getBool(R.bool.useClearCards)

        val context = parent.context
        if (viewType and taskFlag == taskFlag) {
            // Inflate correct layout
            val layout = if (useClearCard)
                R.layout.card_task_clear else R.layout.card_task

            val view = LayoutInflater.from(context)
                .inflate(layout, parent, false)

            // All task subtypes share one layout; only the holder class differs by type.
            return when (viewType) {
                typeTaskText -> TaskViewHolder(context, taskListener, false, view)
                typeTaskReview -> ReviewTaskCard(context, taskListener, false, view)
                typeTaskProfile -> ProfileTaskView(context, taskListener, false, view)
                typeTaskPoll -> PollTaskCard(context, taskListener, false, view)
                typeTaskStandard -> ChannelTaskCard(context, taskListener, false, view)
                typeTaskSocial -> SocialCard(context, taskListener, false, view)
                typeTaskSocialProfile -> ProfileTaskCard(context, taskListener, false, view)
                else -> TaskViewHolder(context, taskListener, false, view)
            }
        } else if (viewType == typePublish) {
            val layout = if (useClearCard)
                R.layout.card_publish_clear else R.layout.card_publish_new
            val view = LayoutInflater.from(context)
                .inflate(layout, parent, false)
            return PublishPostViewHolder(view, publishListener)
        } else if (viewType == typeRumor) {
            val layout = if (useClearCard)
                R.layout.card_rumor_clear else R.layout.card_rumor_new
            val view = LayoutInflater.from(context)
                .inflate(layout, parent, false)
            return RumorViewHolder(view, rumorListener)
        }

        // Any other type, including the loading type, gets the loading view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_loading, parent, false)
        return BaseViewHolder<Any>(view)
    }

    fun removeTask(task: Task) {
        // Requires a non-null id; a null id throws NullPointerException here.
        removeTaskById(task.getId()!!)
    }

    fun clearSelection() {
        selectedCard.holder = null
        notifyDataSetChanged()
    }

    private fun removeTaskById(taskId: Long) {
        // Collapses the referenced card and drops the reference before the list shifts.
        val temp = selectedCard.holder
        if (temp != null) {
            temp.collapse(null)
            selectedCard.holder = null
        }

        // Removes only the first matching entry; breaking right after remove keeps the for-each
        // loop from reading on in the changed list, which could throw
        // ConcurrentModificationException.
        for (timeline in timelines) {
            if (timeline.type != "task") {
                continue
            }

            val task = timeline.obj as Task
            if (task.getId() == null || task.getId() != taskId) {
                continue
            }

            timelines.remove(timeline)
            break
        }

        // Same removal on the shown list, which can hold entries the first list lacks, such as
        // appended pages or added tasks.
        for (timeline in filteredTimelines) {
            if (timeline.type != "task") {
                continue
            }

            val task = timeline.obj as Task
            if (task.getId() == null || task.getId() != taskId) {
                continue
            }

            filteredTimelines.remove(timeline)
            break
        }

        selectedCard.holder = null
        notifyDataSetChanged()
    }
}
