/*
 * Shows an organization's invitation link and offers two ways to pass it on: a share chooser that
 * sends the link as plain text, or a tap on the link that copies it to the clipboard. The
 * organization comes from the arguments set by newInstance and is read in onCreate, before
 * onCreateView needs it for the link text and both click handlers.
 */
package media.talkative.mobify.views.myConnections

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_my_connections_invitation.view.*
import media.talkative.mobify.R
import media.talkative.mobify.models.Organization

class MyConnectionsInvitationFragment : Fragment() {

    private var organization: Organization? = null

    companion object Factory {
        private val ORGANIZATION_ARG_KEY = "ORGANIZATION_ARG"

        /**
         * Returns null when no organization is given. Otherwise the organization is stored as a
         * Serializable argument under ORGANIZATION_ARG_KEY.
         */
        fun newInstance(argOrganization: Organization?): MyConnectionsInvitationFragment? =
                argOrganization?.run {
                    MyConnectionsInvitationFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(ORGANIZATION_ARG_KEY, this@run)
                        }
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organization = arguments?.getSerializable(ORGANIZATION_ARG_KEY) as Organization?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_my_connections_invitation, container, false)

        rootView.text_view_link.text = organization?.invitationUrl
        // The app name fills the placeholder in the description string.
        rootView.txt_invitations_description.text = String.format(getString(R.string.my_connections_invitation_description), getString(R.string.app_name))

        rootView.button_share.setOnClickListener {
            // Without a host activity, the tap does nothing.
            if (activity != null) {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT, organization?.invitationUrl)
                startActivity(Intent.createChooser(share, resources.getString(R.string.share_with)))
            }
        }

        // Tapping the link copies it to the clipboard
        rootView.text_view_link.setOnClickListener {
            if (activity != null) {
                // Uses the activity's context to get the clipboard service, which is why it checks
                // for an attached activity first.
                val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                try {
                    // The URL serves as both the clip label and its URI. Any exception is caught
                    // and ignored, so the toast appears only when the clip was set.
                    clipboardManager.primaryClip = ClipData.newRawUri(organization?.invitationUrl, Uri.parse(organization?.invitationUrl))
                    Toast.makeText(activity, R.string.invite_link_copy, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                }
            }
        }

        return rootView
    }
}
