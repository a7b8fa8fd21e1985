/*
 * Runs a contact form screen that collects a message, an optional link, up to three picked images,
 * an optional location and a contact type, then posts them as one multipart form for the current
 * organization. The organization arrives through the fragment arguments in onCreate and is bound
 * in onViewCreated, which fills the contact-type choices from its settings. Picked images are
 * shown in three attachment views and also saved through ImageCache under numbered names, which
 * the send handler reads back by the same numbers. Storage access goes through a permission flow
 * with its own request code, and a successful send resets the form to its bound state.
 */
package media.talkative.mobify.views.contact_us

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import de.hdodenhof.circleimageview.CircleImageView

import io.intercom.android.sdk.Intercom

import java.io.File

import media.talkative.mobify.R
import media.talkative.mobify.activities.CrispActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomCircleImageView
import media.talkative.mobify.components.CustomSwitch
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization
import media.talkative.mobify.utilities.ImageCache
import media.talkative.mobify.utilities.StringUtils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ContactUsFragment : BaseContactFragment() {

    private var organization: Organization? = null
    /**
     * Number of attachment slots in use; it indexes the next free slot in imagesAttachments and
     * sets how many contactUsImageN files the send handler uploads.
     */
    private var imageCount = 0
    /**
     * The three attachment views in slot order, assigned in onViewCreated; pickImage and the send
     * success handler dereference it with !!, so they rely on the view having been created first.
     */
    private var imagesAttachments: Array<CircleImageView>? = null

    /**
     * Position in contactTypes chosen by the user, or -1 for none; it is passed as the checked
     * item to the choice dialog, where -1 preselects nothing, and it is checked before sending
     * when the type row is visible.
     */
    private var selectedContactTypeIndex = -1;
    /**
     * Contact-type labels built by bindOrganization from the organization settings, kept in
     * settings order.
     */
    private var contactTypes = mutableListOf<String>()


    /**
     * Shows the contact types as a single-choice list; choosing one stores its index, copies the
     * label into txt_contact_type, which the send handler later posts as the type field, and
     * closes the dialog.
     */
    private fun showContactTypeDialog() {
        context?.let {
            val builder = AlertDialog.Builder(requireContext());
            builder.setTitle(getString(R.string.contact_type));
            builder.setSingleChoiceItems(contactTypes.toTypedArray(), selectedContactTypeIndex
            ) { dialog, which ->
                selectedContactTypeIndex = which;


                val label = requireView().findViewById<TextView>(R.id.txt_contact_type)

                label.text = contactTypes[which]

                dialog.dismiss()

            }

            showDialog(builder.create())
        }

    }


    /**
     * Shown when the storage request is refused: the yes button only cancels the dialog, while no
     * runs requestStoragePermission again; the dialog cannot be dismissed by tapping outside it.
     */
    private fun showPermissionDeniedDialog() {
        context?.let {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(getString(R.string.permissions_denied_title))
            builder.setMessage(getString(R.string.storage_permissions_denied_message))
            builder.setPositiveButton(R.string.yes, CancelOnClickListener)
            builder.setNegativeButton(R.string.no) { _, _ -> requestStoragePermission() }
            builder.setCancelable(false)
            showDialog(builder.create())
        }

    }

    /**
     * Inflates the success layout into a dialog whose OK button dismisses it through
     * DismissOnClickListener.
     */
    private fun showSuccessDialog() {
        if (activity != null) {
            val builder = AlertDialog.Builder(requireContext())
            val customView = layoutInflater.inflate(R.layout.message_dialog_success, null)
            val ok = customView.findViewById<Button>(R.id.btn_ok)
            builder.apply {
                setCancelable(true)
                setView(customView)
            }
            val dialog: AlertDialog = builder.create()
            ok.setOnClickListener(DismissOnClickListener(dialog))
            showDialog(dialog)
        }

    }

    private class DismissOnClickListener(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Explains why storage access is needed; OK then issues request code 2295, which
     * onRequestPermissionsResult routes back to pickImage.
     */
    private fun showStoragePermissionRationale(permissions: Array<String>) {
        context?.let {
            val alertBuilder = AlertDialog.Builder(requireContext())
            alertBuilder.setTitle(getString(R.string.required_permissions_title))
            alertBuilder.setMessage(getString(R.string.required_storage_permissions_message))
            alertBuilder.setPositiveButton(R.string.ok) { _, _ -> requestPermissions(permissions, 2295) }
            alertBuilder.setCancelable(false)

            showDialog(alertBuilder.create())
        }

    }

    /**
     * Opens the picker only when storage permission is already granted and a slot is free;
     * askOnDenied decides whether a missing permission starts a request, and it is false when
     * called back from onRequestPermissionsResult, so that path never starts another request from
     * here.
     */
    private fun pickImage(askOnDenied: Boolean) {
        if (activity != null && !requireActivity().isFinishing) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                if (imageCount < imagesAttachments!!.size) {
                    val pickDialog = d.j.a.h.b_2.a(d.j.a.g.a_2())
                    pickDialog.a(requireActivity().supportFragmentManager)
                    pickDialog.b_5 { pickResult ->
                        if (pickResult.b() == null) {
                            // Earlier slots are disabled so only the most recent attachment can be
                            // tapped to remove it, which keeps removal in reverse order of adding.
                            for (i in 0 until imageCount) {
                                imagesAttachments!![i].isEnabled = false

                            }
                            imagesAttachments!![imageCount].isEnabled = true
                            imagesAttachments!![imageCount].visibility = View.VISIBLE
                            imagesAttachments!![imageCount].setImageBitmap(pickResult.a())
                            imagesAttachments!![imageCount].scaleType = ImageView.ScaleType.CENTER_CROP
                            // Incrementing before saving makes the cache names 1-based: the first
                            // image is saved as contactUsImage1 and the third as contactUsImage3,
                            // matching the i + 1 used when sending.
                            imageCount++
                            ImageCache.saveImage(requireContext(), pickResult.a(), "contactUsImage$imageCount")
                        } else {
                            showError(getString(R.string.generic_error))
                            requireView().findViewById<CircleImageView>(R.id.image_view_attachment).scaleType = ImageView.ScaleType.CENTER
                            requireView().findViewById<CircleImageView>(R.id.image_view_attachment).visibility = View.GONE
                        }

                    }
                } else {
                    // With all three slots filled, imageCount equals the array size and only an
                    // error is shown.
                    showError(getString(R.string.max_images_error))
                }
            } else {
                if (askOnDenied) {
                    requestStoragePermission()
                }
            }
        }
    }


    /**
     * Shows the rationale dialog first when the platform reports that the user should be told why,
     * typically after an earlier refusal; otherwise it requests the permission directly with code
     * 2295.
     */
    private fun requestStoragePermission() {
        if (activity != null) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionRationale(permissions)
            } else {
                requestPermissions(permissions, 2295)
            }
        }
    }


    /**
     * Rebuilds the contact-type choices from scratch, so calling it again after a send clears any
     * earlier choice and resets the label; it reads the view, so it must run after onCreateView.
     */
    override fun bindOrganization(organization: Organization) {
        this.organization = organization

        val settings = organization.organizationSettings;

        contactTypes.clear()
        selectedContactTypeIndex = -1


        val label = requireView().findViewById<TextView>(R.id.txt_contact_type)

        label.text = getString(R.string.select_contact_type)

        if (settings != null) {
            // Each of the three setting slots is added only when non-empty, so with slots 1 and 3
            // set the list has two entries and index 1 maps to the third slot.
            if (StringUtils.isNotEmpty(settings.emailContactType1)) {
                contactTypes.add(settings.emailContactType1)
            }

            if (StringUtils.isNotEmpty(settings.emailContactType2)) {
                contactTypes.add(settings.emailContactType2);
            }

            if (StringUtils.isNotEmpty(settings.emailContactType3)) {
                contactTypes.add(settings.emailContactType3);
            }


        }

        // With no configured type the row is hidden, which lets the send handler skip the
        // contact-type check, since that check tests the row's visibility.
        if (contactTypes.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_contact_type).visibility = View.GONE;
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_contact_type).visibility = View.VISIBLE;
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads the organization passed by newInstance; binding it to views waits until
        // onViewCreated because the view does not exist yet.
        this.organization = arguments?.getSerializable("ORGANIZATION_ARG") as Organization?
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_new_contact_us, container, false)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Location request: both entries of grantResults must be granted; fewer than two
            // results counts as refused, which turns the switch back off and shows the GPS alert.
            2294 -> {
                if (grantResults.size < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    requireView().findViewById<CustomSwitch>(R.id.switch_location).isChecked = false
                    showDialogGpsPermissionsAlert()
                } else {
                    requestLocation(false)
                }
            }
            // Storage request: an empty result array, which the platform delivers when the request
            // is interrupted, is treated like a refusal.
            2295 -> {
                val granted = grantResults.isEmpty()

                if (granted || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDeniedDialog()
                } else {
                    pickImage(false)
                }
            }
            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Starts the counter at the full 1000-character allowance before any text is typed.
        requireView().findViewById<TextView>(R.id.text_view_counter).text = getString(R.string.remaining_characters, 1000)


        // Keep the parent from intercepting touches while the message field has focus
        requireView().findViewById<EditText>(R.id.edit_text_message).setOnTouchListener { v, event ->
            if (requireView().findViewById<EditText>(R.id.edit_text_message).hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                // A generic scroll event releases the parent again and is consumed; every other
                // event returns false, so the field still handles it normally.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        val textWatcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Counts down from 1000 using the new text length; for example, 25 typed
                // characters shows 975.
                requireView().findViewById<TextView>(R.id.text_view_counter).text = getString(R.string.remaining_characters, 1000 - s!!.length)

            }

        }

        // set edittext watcher to editText

        requireView().findViewById<EditText>(R.id.edit_text_message).addTextChangedListener(textWatcher)

        // Turning the switch on calls requestLocation(true); turning it off needs no cleanup,
        // because the send handler reads isChecked to choose between the stored coordinates and
        // zeros.
        requireView().findViewById<CustomSwitch>(R.id.switch_location).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestLocation(true)
            } else {
                requireView().findViewById<CustomSwitch>(R.id.switch_location).isChecked = false
            }

        }

        // Validation runs in order and stops at the first failure: an empty message, then a
        // non-empty link that fails Patterns.WEB_URL, then a visible contact-type row with no
        // choice; a blank link passes.
        requireView().findViewById<CustomButton>(R.id.button_send).setOnClickListener {
            val linkText = requireView().findViewById<EditText>(R.id.edit_text_link).text.toString().trim()
            val length = requireView().findViewById<EditText>(R.id.edit_text_message).text.toString().length
            if (length == 0) {
                showError(getString(R.string.fill_message))
            } else if (linkText.isNotEmpty() && !Patterns.WEB_URL.matcher(linkText).matches()) {
                showError(getString(R.string.link_error))
            } else {

                if (requireView().findViewById<LinearLayout>(R.id.layout_contact_type).visibility == View.VISIBLE && selectedContactTypeIndex == -1) {
                    showError(getString(R.string.contact_type_error))
                } else {

                    showLoadingSpinner()
                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    // Each saved image becomes one part; with three images the part names are
                    // file, file1 and file2, read from contactUsImage1, contactUsImage2 and
                    // contactUsImage3.
                    for (i in 0 until imageCount) {
                        val file = File(ImageCache.getPicturePath("contactUsImage" + (i + 1)))
                        builder.addFormDataPart("file" + (if (i == 0) "" else i), file.name, RequestBody.create(MediaType.parse("image/png"), file))
                    }

                    // Prefix a scheme when a non-empty link has none
                    var link = linkText
                    if (link.isNotEmpty() && !(link.startsWith("http://")) && !(link.startsWith("https://"))) {
                        link = "http://" + linkText

                    }

                    builder.addFormDataPart("description", requireView().findViewById<EditText>(R.id.edit_text_message).text.toString())
                    builder.addFormDataPart("link", link)
                    // Both branches add lat and lng, so the form carries them either way; with the
                    // switch off both are sent as 0.
                    if (requireView().findViewById<CustomSwitch>(R.id.switch_location).isChecked) {

                        builder.addFormDataPart("lat", lat.toString())
                        builder.addFormDataPart("lng", lng.toString())
                    } else {

                        builder.addFormDataPart("lat", "0")
                        builder.addFormDataPart("lng", "0")
                    }

                    // The type part comes from the label text set by the choice dialog, and it is
                    // an empty string when nothing was chosen.
                    if (selectedContactTypeIndex != -1) {

                        val label = requireView().findViewById<TextView>(R.id.txt_contact_type)

                        builder.addFormDataPart("type", label.text.toString())
                    } else {
                        builder.addFormDataPart("type", "")
                    }

                    // -1 is sent as the organization id when no organization was bound.
                    val organizationId: Long
                    organizationId = if (organization != null) {
                        organization!!.id
                    } else {
                        -1
                    }
                    // login may be null, in which case a null token is passed to sendContact as
                    // is.
                    val login = MobifyApplication.getInstance().login
                    val call = MobifyApplication.getInstance().centurionInterface.sendContact(login?.token, organizationId.toString(), builder.build())
                    val executor = Executor<Contact>()
                    executor.execAsync(call, object : APICallbackImpl<Contact>() {

                        // The success dialog is shown before the view check; the remaining reset
                        // steps need the view and are skipped if it has been destroyed.
                        override fun onSuccess(result: Contact?) {
                            hideLoadingSpinner()
                            showSuccessDialog()
                            if (this@ContactUsFragment.view == null) return
                            requireView().findViewById<EditText>(R.id.edit_text_message).setText("")
                            requireView().findViewById<EditText>(R.id.edit_text_link).setText("")

                            // Rebinding resets the contact-type list, the chosen index and the
                            // label.
                            if (organization != null) {
                                bindOrganization(organization!!)
                            }
                            // Hides every attachment slot and zeroes imageCount, so the next pick
                            // starts at slot one and saves again under contactUsImage1.
                            for (imageView in imagesAttachments!!) {
                                imageView.visibility = View.GONE
                            }
                            requireView().findViewById<CustomSwitch>(R.id.switch_location).isChecked = false

                            imageCount = 0
                        }

                        override fun onError(message: String?) {
                            hideLoadingSpinner()
                            // The error is shown only while the fragment is attached, because
                            // getString needs a context.
                            if (activity != null) {
                                showError(getString(R.string.generic_error))
                            }
                        }
                    })
                }

            }
        }
        val imageViewAttachment1 = requireView().findViewById<CircleImageView>(R.id.image_view_attachment)
        val imageViewAttachment2 = requireView().findViewById<CircleImageView>(R.id.image_view_attachment2)
        val imageViewAttachment3 = requireView().findViewById<CircleImageView>(R.id.image_view_attachment3)

        // This array order is the slot order used by pickImage and by the success reset.
        imagesAttachments = arrayOf(imageViewAttachment1, imageViewAttachment2, imageViewAttachment3)
        requireView().findViewById<CustomCircleImageView>(R.id.image_view_add_image).setOnClickListener { pickImage(true) }

        // Each remove handler hides its slot, re-enables the slot before it and lowers imageCount;
        // for example, with two images, tapping the second leaves one and makes the first tappable
        // again.
        requireView().findViewById<CircleImageView>(R.id.image_view_attachment).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.image_view_attachment).visibility = View.GONE
            imageCount--
        }

        requireView().findViewById<CircleImageView>(R.id.image_view_attachment2).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.image_view_attachment2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.image_view_attachment).isEnabled = true
            imageCount--
        }
        requireView().findViewById<CircleImageView>(R.id.image_view_attachment3).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.image_view_attachment3).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.image_view_attachment2).isEnabled = true
            imageCount--
        }

        // Support opens the Intercom messenger after refreshing the user when the application is
        // set to use it, and opens CrispActivity otherwise.
        requireView().findViewById<CustomTextView>(R.id.text_view_support).setOnClickListener {
            if (MobifyApplication.getInstance().useIntercom()) {
                MobifyApplication.getInstance().updateIntercomUser()
                Intercom.client().displayMessenger()
            } else {
                startActivity(Intent(context, CrispActivity::class.java))
            }

        }

        requireView().findViewById<LinearLayout>(R.id.layout_contact_type).setOnClickListener {
            showContactTypeDialog()
        }

        // Binding happens here rather than in onCreate because bindOrganization looks up views.
        if (organization != null) {

            bindOrganization(organization!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Shared listener that only cancels its dialog; it serves as the yes button of the
     * denied-storage dialog.
     */
    private object CancelOnClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    companion object {
        /**
         * Stores the organization under the key that onCreate reads; putSerializable requires
         * Organization to be Serializable.
         */
        fun newInstance(organization: Organization): ContactUsFragment {
            return ContactUsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ORGANIZATION_ARG", organization)
                }
            }
        }
    }
}
