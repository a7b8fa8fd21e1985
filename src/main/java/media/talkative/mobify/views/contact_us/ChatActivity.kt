/*
 * Shows one contact's message thread and lets the signed-in user reply. The Contact is either
 * passed serialized in the launching Intent or, when opened from a notification, fetched by id
 * through loadContact. Its Organization is read from the local SugarRecord store and supplies the
 * toolbar title and the adapter's name. Sending posts the typed text and replaces the thread with
 * the Contact the server returns. The activity is a push handler for its whole life, and a push
 * for the same contact reloads the thread on the UI thread.
 */
package media.talkative.mobify.views.contact_us

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.api.sync.SettingsUpdater
import app.events.EventDispatcher
import app.profile.events.PushHandler

import com.orm.SugarRecord
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_chat.*

import media.talkative.mobify.R
import media.talkative.mobify.activities.ImageViewerActivity
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Organization
import media.talkative.mobify.views.contact_us.adapters.MessagesAdapter as MessageAdapter
import media.talkative.mobify.views.contact_us.adapters.MessagesAdapter.MessageClickListener

class ChatActivity : BaseToolbarActivity(), MessageClickListener, PushHandler {

	/**
	 * Null until a thread is loaded; while null, sending does nothing and handleId rejects every
	 * id.
	 */
	private var contact: Contact? = null
	private var organization: Organization? = null

	/**
	 * The listener reads contact at click time, so it uses a thread that was loaded after the
	 * listener was set up.
	 */
	private fun createSendClickListener(): View.OnClickListener {
		return object : View.OnClickListener {
			override fun onClick(view: View) {

				if (contact != null) {
					showLoadingSpinner()

					val edited = HashMap<String, Any>()
					edited["description"] = edt_message.text.toString()

					Executor<Contact>().execAsync(
							MobifyApplication.getInstance().centurionInterface
									.sendContactMessage(
											MobifyApplication.getInstance().getLogin()?.token,
											contact!!.getmId().toString(),
											edited
									),
							object : APICallbackImpl<Contact>() {
								override fun onSuccess(result: Contact?) {

									hideLoadingSpinner()
									edt_message.setText("")

									// The returned Contact replaces the local one, so a null
									// result leaves contact null and blocks further sends until a
									// reload.
									contact = result

									if (contact != null) {
										// With no adapter yet, the reply is stored but nothing is
										// redrawn.
										if (list.adapter != null) {
											val adapter: MessageAdapter =
													list.adapter as MessageAdapter
											adapter.updateContact(contact!!)

											// The scroll is posted so it runs after the adapter
											// change is laid out; itemCount - 1 is the last
											// message, so with 12 items it scrolls to index 11.
											list.post {
												list.scrollToPosition(
														list.adapter!!.itemCount - 1
												)
											}
										}
									}
								}

								override fun onError(errorMessage: String?) {
									hideLoadingSpinner()
									showError(getString(R.string.generic_error))
								}
							}
					)
				}
			}
		}
	}

	/**
	 * The first successful load creates the adapter and later ones update it in place, so repeated
	 * reloads from pushes reuse the same list.
	 */
	private fun loadContact(contactId: Long) {
		val user =
				MobifyApplication.getInstance().getLogin(true)

		showLoadingSpinner()
		Executor<Contact>().execAsync(
				MobifyApplication.getInstance().centurionInterface
						.getContact(
								user?.token,
								contactId.toString()
						),
				object : APICallbackImpl<Contact>() {
					override fun onSuccess(loadedContact: Contact?) {
						hideLoadingSpinner()
						contact = loadedContact

						if (contact != null) {
							// The organization is looked up only once; later reloads keep the one
							// already found.
							if (organization == null) {
								organization = SugarRecord.findById(
										Organization::class.java,
										contact!!.getmOrganizationId()
								)
							}
							// If no organization is stored, nothing is shown, but contact is still
							// kept for sending and push matching.
							if (organization != null) {
								setToolbarTitle(organization!!.name)

								if (list.adapter == null) {
									list.adapter = MessageAdapter(
											contact!!, this@ChatActivity, organization!!.name
									)
								} else {
									val messageAdapter: MessageAdapter =
											list.adapter as MessageAdapter
									messageAdapter.updateContact(contact!!)
								}

								list.post {
									list.scrollToPosition(list.adapter!!.itemCount - 1)
								}
							}
						}
					}

					override fun onError(errorMessage: String?) {
						hideLoadingSpinner()
						showError(getString(R.string.generic_error))
					}
				}
		)
	}

	companion object {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_chat)

		// Paired with the removal in onDestroy. Pushes can arrive before a contact is loaded and
		// are then ignored.
		EventDispatcher.getInstance().addBundleListener(this)

		if (supportActionBar != null) {
			supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		}

		val user: Login? =
				MobifyApplication.getInstance().getLogin(true)

		// With no login, none of the views are wired and the screen stays empty.
		if (user != null) {
			// Start with the soft keyboard hidden
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

			Picasso.with(this)
					.load(user.account.profile.avatar)
					.error(R.color.textLightGrey)
					.placeholder(R.color.textLightGrey)
					.into(img_avatar)

			edt_message.addTextChangedListener(object : TextWatcher {
				override fun afterTextChanged(s: Editable?) {}
				override fun beforeTextChanged(
						s: CharSequence?,
						start: Int,
						count: Int,
						after: Int
				) {
				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					// The send icon is grey and unclickable while the field is empty, and green
					// and clickable otherwise.
					img_send.setColorFilter(
							ContextCompat.getColor(
									this@ChatActivity,
									if (edt_message.text.isEmpty()) R.color.colorSeparator else R.color.greenTalkative
							)
					)
					img_send.isClickable = edt_message.text.isNotEmpty()
				}
			})

			img_send.setOnClickListener(createSendClickListener())
			// Set once here because the watcher fires only on later edits.
			img_send.isClickable = edt_message.text.isNotEmpty()

			list.layoutManager = LinearLayoutManager(this)

			val extras = this.intent.extras
			if (extras != null) {

				// Launches from a notification carry only ids, so the thread must be fetched. The
				// notification id, if present, is first passed to SettingsUpdater.
				if (extras.getBoolean("from_notification", false)) {

					if (extras.containsKey("notification_id")) {
						SettingsUpdater.getInstance().acknowledgeNotification(
								extras.getLong("notification_id")
						)
					}

					// A missing contact_id reads as 0 from getLong.
					loadContact(extras.getLong("contact_id"))
				} else {
					// Other launches must pass the Contact itself; without it the screen closes.
					contact = intent.getSerializableExtra("CONTACT_PARAM") as Contact?
					if (contact != null) {
						organization =
								SugarRecord.findById(
										Organization::class.java,
										contact!!.getmOrganizationId()
								)
						// If the organization is not stored locally, the toolbar title and adapter
						// are left unset.
						if (organization != null) {
							setToolbarTitle(organization!!.name)
							list.adapter = MessageAdapter(
									contact!!,
									this,
									organization!!.name
							)

							list.post { list.scrollToPosition(list.adapter!!.itemCount - 1) }
						}

					} else {
						finish()
					}
				}
			}
		}
	}

	/**
	 * Unregisters so pushes stop reaching this activity after it is destroyed.
	 */
	override fun onDestroy() {
		EventDispatcher.getInstance().removeBundleListener(this)
		super.onDestroy()
	}

	override fun onSupportNavigateUp(): Boolean {
		finish()
		return true
	}

	override fun onAttachmentClick(imageUrl: String, organization: String) {
		startActivity(
				Intent(this, ImageViewerActivity::class.java).apply {
					putExtra("url", imageUrl)
					putExtra("organization", organization)
				}
		)
	}

	override fun onLinkClick(linkUrl: String) {
		startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(linkUrl) })
	}

	/**
	 * Accepts only the loaded contact's id; before a contact is loaded, every id is rejected.
	 */
	override fun handleId(id: Long): Boolean {
		val contactId: Long? = contact?.getmId()
		return contactId != null && id == contactId
	}

	override fun handleBundle(bundle: Bundle) {
		// A bundle without contact_id reads as 0, which matches only a contact whose id is 0.
		val contactId = bundle.getLong("contact_id")
		val currentContactId = contact?.getmId()

		// Pushes for other contacts are ignored; a matching one refetches the whole thread, on the
		// main thread, since the push arrives on Firebase's worker thread.
		if (currentContactId != null && contactId == currentContactId) {
			runOnUiThread { loadContact(contactId) }
		}
	}
}
