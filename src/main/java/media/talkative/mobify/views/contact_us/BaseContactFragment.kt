/*
 * Base for contact screens that are given an Organization to display; onDestroyView only defers to
 * the parent.
 */
package media.talkative.mobify.views.contact_us

import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.models.Organization

abstract class BaseContactFragment : BaseFragment() {

    abstract fun bindOrganization(organization: Organization)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
