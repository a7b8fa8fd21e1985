/*
 * Shows the contacts of one organization and opens a chat screen for the contact that is tapped.
 * newInstance stores the organization in the arguments, onCreate reads it back, and
 * onActivityCreated passes it to bindOrganization. bindOrganization fetches the contacts
 * asynchronously with the login token, then either shows the empty-state container or fills the
 * recycler with a new ContactsAdapter that reports taps back to this fragment. A tap starts
 * ChatActivity with request code 999, and when that result returns the list is fetched again for
 * the stored organization.
 */
package media.talkative.mobify.views.contact_us

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization
import media.talkative.mobify.views.contact_us.adapters.ContactsAdapter

class ContactsFragment : BaseContactFragment(), ContactsAdapter.ContactClickListener {
    /**
     * Holds the organization from the arguments or from the last bindOrganization call, so the
     * list can be fetched again after returning from the chat screen.
     */
    private var organization: Organization? = null
    override fun onContactClick(contact: Contact) {
        if (activity != null) {
            val bundle = Bundle()
            bundle.putSerializable("CONTACT_PARAM", contact)
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtras(bundle)
            // The code 999 must match the check in onActivityResult, or the list is not reloaded
            // after the chat closes.
            startActivityForResult(intent, 999)
        }
    }

    override fun bindOrganization(organization: Organization) {
        this.organization = organization
        // The spinner is hidden in both callbacks, even when the fragment is no longer attached,
        // so it never stays visible after the request ends.
        showLoadingSpinner()
        val login = MobifyApplication.getInstance().login
        // If no one is logged in, a null token is passed, and the organization id is sent as a
        // string.
        val call = MobifyApplication.getInstance().centurionInterface.getContacts(login?.token, organization.id.toString())
        val executor = Executor<List<Contact>>()
        executor.execAsync(call, object : APICallbackImpl<List<Contact>>() {
            override fun onSuccess(result: List<Contact>?) {
                // The callback can arrive after the fragment has left its activity, so view
                // updates are skipped in that case.
                if (activity != null) {
                    // A null result and an empty list both show the no-contacts container.
                    if (result == null || result.isEmpty()) {
                        requireView().findViewById<View>(R.id.container_no_contacts).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.recycler_view_messages).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.container_no_contacts).visibility = View.GONE
                        requireView().findViewById<View>(R.id.recycler_view_messages).visibility = View.VISIBLE
                        (requireView().findViewById<View>(R.id.recycler_view_messages) as RecyclerView).adapter = ContactsAdapter(result, this@ContactsFragment)
                    }
                }
                hideLoadingSpinner()
            }

            override fun onError(error: String?) {
                if (activity != null) {
                    showError(getString(R.string.generic_error))
                }
                hideLoadingSpinner()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreate has already run at this point, so an organization given through newInstance is
        // loaded here; without one, nothing is fetched.
        if (organization != null) bindOrganization(organization!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the chat screen reloads the contact list
        if (requestCode == 999) {
            bindOrganization(organization!!)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast is to a nullable type, so a fragment created without the argument keeps a null
        // organization.
        organization = arguments?.getSerializable("ORGANIZATION_ARG") as Organization?
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sent_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireView().findViewById<View>(R.id.recycler_view_messages) as RecyclerView).setHasFixedSize(true)
        (requireView().findViewById<View>(R.id.recycler_view_messages) as RecyclerView).layoutManager = LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this factory so that onCreate finds the organization under the key it reads.
         */
        fun newInstance(organization: Organization): ContactsFragment {
            val fragment = ContactsFragment()
            val args = Bundle()
            args.putSerializable("ORGANIZATION_ARG", organization)
            fragment.arguments = args
            return fragment
        }
    }
}
