/*
 * Shows the organization list fragment inside a toolbar activity, and the fragment turns the
 * activity's loading spinner on and off through the LoadingSpinnerHost callbacks. onCreate keeps
 * the keyboard hidden, enables up navigation and puts the fragment into its container.
 */
package media.talkative.mobify.views.organization

import android.os.Bundle
import android.view.WindowManager
import app.organization.fragment.OrganizationListFragment
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity

class OrganizationsActivity : BaseToolbarActivity(), OrganizationListFragment.LoadingSpinnerHost {

    override fun onLoadStarted() {
        showLoadingSpinner()
    }

    override fun onLoadFinished() {
        hideLoadingSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organizations)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        with(supportFragmentManager.beginTransaction()){
            // Runs on every creation, so a new fragment replaces any fragment restored into this
            // container.
            this.replace(R.id.fragment, OrganizationListFragment.newInstance())
            commit()
        }
        // The title is "invitations" when the hasRestrictOrganization resource is true and
        // "organizations" otherwise.
        title = getString(if(resources.getBoolean(R.bool.hasRestrictOrganization)) R.string.invitations else R.string.organizations)
    }
}
