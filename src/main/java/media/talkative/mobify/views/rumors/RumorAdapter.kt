/*
 * Shows paged rumors as cards and gives each bound card the list of organizations its rumor may
 * refer to. submitList resets the organization cache and loads, in one query, the organizations of
 * every rumor already in the new list's snapshot. onBindViewHolder then loads any organization it
 * has not yet requested. organizations and loadedOrgIds are kept in step so each id is queried at
 * most once per submitted list.
 */
package media.talkative.mobify.views.rumors

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import app.organization.adapter.RumorViewHolder
import app.cards.social.TaskViewHolder

import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.Rumor

class RumorAdapter(private val onClickListener: RumorViewHolder.OnRumorClickListener): PagedListAdapter<Rumor, RumorViewHolder>(DIFF_CALLBACK) {

    /**
     * Chosen once per adapter from a boolean resource, so every card this adapter creates uses the
     * same layout.
     */
    private val cardLayoutRes = if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)) R.layout.card_rumor_clear else R.layout.card_rumor_new
    /**
     * A single instance is passed to every bind, so all holders share it.
     */
    private val expandedContainer = TaskViewHolder.HolderRef()
    private val organizations = ArrayList<Organization>()
    /**
     * Ids already queried. An id stays here even if no organization matched it, so it is not
     * queried again.
     */
    private val loadedOrgIds = HashSet<Long>()

    private fun getOrganizations(orgIds: List<Long>): List<Organization> {
        if(orgIds.isNotEmpty()) {
            // For ids [3, 7] this builds "id = 3 OR id = 7".
            val query = orgIds.joinToString(" OR ") {
                "id = $it"
            }
            return Organization.find(Organization::class.java, query)
        } else {
            // Skips the query when there are no ids, because an empty join would leave an empty
            // condition.
            return ArrayList()
        }
    }

    override fun submitList(pagedList: PagedList<Rumor>?) {
        // Cleared along with loadedOrgIds so the cache only covers the new list.
        organizations.clear()

        // Load the organizations referenced by the rumors of the new list
        val orgs = HashSet<Long>()

        // Only the loaded snapshot is scanned; rumors paged in later have their
        // organizations loaded when they are bound.
        pagedList?.snapshot()?.forEach {
            orgs.add(it.organization)
        }

        loadedOrgIds.clear()
        loadedOrgIds.addAll(orgs)
        organizations.addAll(getOrganizations(orgs.toMutableList()))
        super.submitList(pagedList)
    }

    override fun onBindViewHolder(holder: RumorViewHolder, position: Int) {
        val rumor = getItem(position)
        // add returns true only for an id not seen before, so repeated binds of the same
        // organization run no query. A null item, such as a position not loaded yet, skips the
        // lookup and is still passed to bind.
        if(rumor != null && loadedOrgIds.add(rumor.organization)) {
            organizations.addAll(getOrganizations(listOf(rumor.organization)))
        }
        holder.bind(rumor, position, true, organizations, expandedContainer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RumorViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val itemView = inflater.inflate(cardLayoutRes, parent, false)

        return RumorViewHolder(itemView, onClickListener)
    }

    companion object {
        val DIFF_CALLBACK = object: DiffUtil.ItemCallback<Rumor>() {
            // Uses Rumor's own equality to decide whether a card must be rebound.
            override fun areContentsTheSame(oldItem: Rumor, newItem: Rumor): Boolean = oldItem == newItem

            // Rumors with the same id count as the same item, so DiffUtil can animate changes
            // instead of rebinding everything.
            override fun areItemsTheSame(oldItem: Rumor, newItem: Rumor): Boolean = oldItem.id == newItem.id
        }
    }
}
