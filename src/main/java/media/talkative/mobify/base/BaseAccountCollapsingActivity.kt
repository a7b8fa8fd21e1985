/*
 * Adds an account header to the collapsing toolbar: once a content view is set and the application
 * holds a login, the profile's avatar and name are shown, and tapping the photo starts a
 * permission check, an image pick and an avatar upload. The login, account and profile fields are
 * filled from the application's login in setContentView. They are refreshed in onProfileChanged,
 * which runs for each profile change sent through EventDispatcher, including the one this class
 * sends after a successful upload. Storage and camera permissions must both be granted before the
 * picker opens.
 */
package media.talkative.mobify.base

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.events.EventDispatcher
import app.events.profile.ProfileChangeListener
import com.squareup.picasso.Picasso
import d.j.a.g.a_2
import d.j.a.h.b_2
import java.util.UUID
import kotlinx.android.synthetic.main.activity_collapsing_toolbar.*
import kotlinx.android.synthetic.main.view_actionbar_account.*
import media.talkative.mobify.R
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Profile
import media.talkative.mobify.utilities.ImageCache
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

open abstract class BaseAccountCollapsingActivity: BaseCollapsingToolbarActivity(), ProfileChangeListener {

    /**
     * All three stay null until setContentView finds a login, and this class only ever takes
     * account and profile from login.
     */
    var account: Account? = null
    var profile: Profile? = null
    var login: Login? = null

    /**
     * Request code that links the ActivityCompat.requestPermissions calls to their branch in
     * onRequestPermissionsResult.
     */
    private val PERMISSIONS_REQUEST = 3301

    /**
     * Needs the content view to be set first, because it inflates the account header into
     * collapsing_content and then fills views inside it.
     */
    fun initData() {
        collapsing_content.addView(layoutInflater.inflate(R.layout.view_actionbar_account, collapsing_content, false))

        account = login?.account
        profile = login?.account?.profile
        pupulateFields()

        photo_holder.setOnClickListener {
            // true lets a tap made without the permissions go on to request them.
            takePhoto(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the removal in onDestroy so the dispatcher does not keep notifying a
        // destroyed activity.
        EventDispatcher.getInstance().addProfileListener(this)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        super.onDestroy()
    }

    override fun onProfileChanged() {
        // The change may be reported off the main thread, so views are touched only inside
        // runOnUiThread, and the login is read again from the application.
        runOnUiThread {
            login = MobifyApplication.getInstance().getLogin()
            account = login?.account
            profile = login?.account?.profile
            profile?.let {
                // The image loads only when getFullAvatar() is non-null, yet its URL comes from
                // getAvatar(); otherwise photo_holder keeps its current image.
                if (it.getFullAvatar() != null) {
                    Picasso.with(this).load(it.getAvatar()).into(photo_holder)
                }
                text_view_name.text = it.getName()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST -> {
                // grantResults follows the order of the requested array, storage then camera, so
                // both indexes must be granted. An empty array, as from an interrupted request,
                // leads to the alert dialog.
                if (grantResults.size >= 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // false keeps takePhoto from asking again if a permission is still missing, so
                    // this path cannot loop into another request.
                    takePhoto(false)
                } else {
                    showDialogPermissionsAlert()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    open fun pupulateFields() {
        if (profile != null) {
            if (profile!!.getFullAvatar() != null) {
                Picasso.with(this).load(profile!!.getAvatar()).into(photo_holder)
            }
            text_view_name.text = profile!!.getName()
        }
    }

    private fun requestPermissions() {
        val permissions =  arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
        // The rationale check is true when the user refused before without blocking further
        // prompts. In that case the confirm dialog explains first, and its OK button sends the
        // request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showDialogPermissionsConfirm(permissions)
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST)
        }
    }

    private fun saveAvatar(bitmap: Bitmap) {
        if (profile != null) {
            // A random UUID gives each upload a new file name in the internal image cache.
            val fileName = UUID.randomUUID().toString()
            ImageCache.saveImageInternal(this, bitmap, fileName, false)
            val updateData = HashMap<String, Any>()

            val imageFile = ImageCache.getFile(this, fileName, false)
            // The saved file is read back and sent as the multipart part named avatar with type
            // image/png; updateData stays empty, so only the image goes up.
            val requestFile = RequestBody.create(MediaType.parse("image/png"), imageFile)
            val body = MultipartBody.Part.createFormData("avatar", imageFile.name, requestFile)

            val centurionInterface = MobifyApplication.getInstance().getCenturionInterface()
            val call = centurionInterface.uploadProfile(login?.token, updateData, body)
            val executor = Executor<Profile>()
            executor.execAsync(call, object : APICallbackImpl<Profile>() {
                override fun onSuccess(result: Profile?) {
                    hideLoadingSpinner()
                    profile!!.setFullAvatar(result!!.getFullAvatar())
                    profile!!.setAvatar(result.getAvatar())
                    if (profile!!.getAvatar() == null) {
                        profile!!.setAvatar("file://" + imageFile.path)
                    }
                    profile!!.update()
                    // This also reaches this activity's own onProfileChanged, which reloads login
                    // and redraws the header.
                    EventDispatcher.getInstance().notifyProfileChanged()
                    Log.println(Log.DEBUG, "centurion", "perfil atualizado com sucesso")
                    showSuccess(getString(R.string.profile_update_success))
                }

                override fun onError(error: String?) {
                    // The local profile is left unchanged here, though photo_holder already shows
                    // the picked bitmap.
                    hideLoadingSpinner()
                    showError(getString(R.string.generic_error))
                    Log.println(Log.DEBUG, "centurion", "erro ao atualizar o perfil")
                }
            })
        }
    }

    private fun showDialogPermissionsAlert() {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.permissions_denied_title))
        builder.setMessage(getString(R.string.photo_permissions_denied_message))

        builder.setPositiveButton(R.string.yes) { dialog, which ->
            dialog.cancel()
        }
        builder.setNegativeButton(R.string.no) { dialog, which ->
            requestPermissions()
        }
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false)

        showDialog(builder.create())
    }

    private fun showDialogPermissionsConfirm(permissions: Array<String>) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.required_permissions_title))
        builder.setMessage(getString(R.string.required_photo_permissions_message))

        builder.setPositiveButton(R.string.ok) { dialog, which ->
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST)
        }
        builder.setCancelable(false)

        showDialog(builder.create())
    }

    private fun takePhoto(showPermissionDialog: Boolean) {
        // Both permissions are checked again on every call, since they can be revoked between
        // taps.
        if (!isFinishing) {
            val writePermission = ContextCompat.checkSelfPermission(this@BaseAccountCollapsingActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val cameraPermission = ContextCompat.checkSelfPermission(this@BaseAccountCollapsingActivity, Manifest.permission.CAMERA)
            if (writePermission == PackageManager.PERMISSION_GRANTED &&
                    cameraPermission == PackageManager.PERMISSION_GRANTED) {
                val fm = supportFragmentManager
                // The picker is handed the fragment manager, so nothing is started once its state
                // has been saved.
                if (!fm.isStateSaved) {
                    val picker = b_2.a(a_2())
                    picker.a(supportFragmentManager)
                    picker.b_5 { pickResult ->
                        if (pickResult.b() == null) {
                            photo_holder.setImageBitmap(pickResult.a())
                            saveAvatar(pickResult.a())
                        } else {
                            showError(getString(R.string.generic_error))
                        }
                    }
                }
            } else {
                // When called with false, as after a permission result, a missing permission
                // simply ends here.
                if (showPermissionDialog) {
                    requestPermissions()
                }
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        // super sets up the toolbar first. The login is then read once, and without one the
        // account header is never added.
        super.setContentView(layoutResID)
        login = MobifyApplication.getInstance().getLogin()
        if (login != null) {
            initData()
        }
    }
}
