/*
 * Shows paged publish posts as cards and gives every card the cached organizations its post may
 * refer to. submitList rebuilds that cache from a snapshot of the new list before passing the list
 * to the paging base class. onBindViewHolder then loads any organization first seen in a later
 * page.
 */
package media.talkative.mobify.views.publications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.cards.social.TaskViewHolder
import app.organization.adapter.PublishPostViewHolder
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.PublishPost

class PublicationAdapter(private val onClickListener: PublishPostViewHolder.OnPublishClickListener) :
        PagedListAdapter<PublishPost, PublishPostViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Posts are the same item when their postId matches, and a card is rebound only when the
         * two posts differ by equality.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PublishPost>() {
            
            override fun areItemsTheSame(oldItem: PublishPost, newItem: PublishPost): Boolean = oldItem.postId == newItem.postId
            
            override fun areContentsTheSame(oldItem: PublishPost, newItem: PublishPost): Boolean = oldItem == newItem
        }
    }

    /**
     * A single instance that is shared by every holder this adapter binds.
     */
    private val expandedContainer = TaskViewHolder.HolderRef()

    private val organizations = arrayListOf<Organization>()

    private val loadedOrgIds = hashSetOf<Long>()

    /**
     * Chosen once per adapter from a boolean resource.
     */
    private val cardLayoutRes = if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) R.layout.card_publish_clear else R.layout.card_publish_new

    /**
     * Builds one OR query over the ids, so [3, 7] gives "id = 3 OR id = 7"; an empty list returns
     * an empty result without querying.
     */
    private fun getOrganizations(orgIds: List<Long>): List<Organization> = if (orgIds.isNotEmpty()) Organization.find(Organization::class.java, orgIds.joinToString(" OR ") { orgId -> "id = $orgId" }) else arrayListOf()

    override fun submitList(pagedList: PagedList<PublishPost>?) {
        organizations.clear()
        loadedOrgIds.clear()
        // The set collapses many posts of one organization to a single id.
        hashSetOf<Long>().apply {
            pagedList?.snapshot()?.forEach { add(it.organization) }
        }.toList().also { orgIds ->
            organizations.addAll(getOrganizations(orgIds))
            loadedOrgIds.addAll(orgIds)
            // This runs only after the cache is filled, so cards bound from the new list find
            // their organization.
            super.submitList(pagedList)
        }
    }

    override fun onBindViewHolder(holder: PublishPostViewHolder, position: Int) {
        val post = getItem(position)
        // add returns true only for an id not yet cached, so each organization loads once; null
        // placeholders skip the lookup but are still bound.
        if (post != null && loadedOrgIds.add(post.organization)) organizations.addAll(getOrganizations(listOf(post.organization)))
        holder.bind(post, position, true, organizations, expandedContainer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublishPostViewHolder = PublishPostViewHolder(LayoutInflater.from(parent.context).inflate(
            cardLayoutRes,
            parent,
            false
    ), onClickListener)

}
