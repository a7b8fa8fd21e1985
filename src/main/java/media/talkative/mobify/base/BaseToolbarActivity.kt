/*
 * Gives activities a shared toolbar with a custom title view, a themed action bar and an optional
 * tab strip, plus a permission-gated way to start photo picking. setContentView wires the toolbar
 * after inflation, so subclass layouts must contain toolbar and toolbar_title views. takePhoto
 * checks storage and camera permissions. If either is missing, it saves the caller's listener and
 * requests them. Once both are granted, onRequestPermissionsResult calls takePhoto again with
 * further requests disabled.
 */
package media.talkative.mobify.base

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import d.j.a.f.a_2
import d.j.a.l.b_2
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

abstract class BaseToolbarActivity: BaseActivity() {
    private val PHOTO_PERMISSIONS_REQUEST = 2
    /**
     * Holds the listener that takePhoto saved during the permission round trip, so the call
     * replayed after a grant can deliver its result. Each new request overwrites it.
     */
    private var pickingResult: b_2? = null
    private var mTitle: String? = null

    /*
     * Private functions
     */
    private fun requestPhotoPermissions() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        // The rationale check is true when the user has denied a permission before. The
        // explanatory dialog is then shown first, and its OK button issues the same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            showDialogPhotoPermissionsConfirm(permissions)
        else
            ActivityCompat.requestPermissions(this, permissions, PHOTO_PERMISSIONS_REQUEST)
    }

    private fun showDialogPhotoPermissionsAlert() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.permissions_denied_title))
        dialogBuilder.setMessage(getString(R.string.gps_permissions_denied_message))
        dialogBuilder.setPositiveButton(R.string.yes) { dialog, _
            -> dialog.cancel()
        }
        // The positive button only dismisses the dialog. The negative button starts the permission
        // request again, so the rationale dialog or system prompt reopens.
        dialogBuilder.setNegativeButton(R.string.no) { _, _
            -> requestPhotoPermissions()
        }
        dialogBuilder.setCancelable(false)
        showDialog(dialogBuilder.create())
    }

    private fun showDialogPhotoPermissionsConfirm(permissions: Array<String>) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.required_permissions_title))
        dialogBuilder.setMessage(getString(R.string.required_photo_permissions_message))
        dialogBuilder.setPositiveButton(R.string.ok) { _, _
            -> ActivityCompat.requestPermissions(this, permissions, PHOTO_PERMISSIONS_REQUEST)
        }
        dialogBuilder.setCancelable(false)
        showDialog(dialogBuilder.create())
    }

    /*
     * Overridden functions
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Results arrive in the order of the request array: index 0 is storage and index 1 is
        // camera, and both must be granted. An empty array, as from an interrupted request, shows
        // the alert.
        if (requestCode != PHOTO_PERMISSIONS_REQUEST)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        else if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED)
            // Passing false means a permission that is still missing cannot start another request
            // cycle.
            takePhoto(false, pickingResult)
        else
            showDialogPhotoPermissionsAlert()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The built-in title is hidden so only the toolbar_title view shows text. The activity's
        // current title, such as the manifest label, is copied into it.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setToolbarTitle(title.toString())

        supportActionBar?.setBackgroundDrawable(ThemeDrawables.getActionBarDrawable(this))
        // The tab strip is optional here, hence the safe call. setHasTabs has no such check and
        // needs a tabs view in the layout.
        findViewById<TabLayout>(R.id.tabs)?.setSelectedTabIndicatorColor(ThemeDrawables.getTabIndicatorColor(this))
    }

    /*
     * Public functions
     */
    fun setHasTabs(hasTabs: Boolean) {
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        if (hasTabs)
            tabLayout.setVisibility(View.VISIBLE)
        else
            tabLayout.setVisibility(View.GONE)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        setToolbarTitle(title?.toString())
    }

    fun setToolbarTitle(title: String?) {
        mTitle = title
        findViewById<TextView>(R.id.toolbar_title).setText(title)
        findViewById<TextView>(R.id.toolbar_title).invalidate()
    }

    fun takePhoto(allowPermissionRequest: Boolean, pickingResult: b_2?) {
        if (!isFinishing) {
            val storageGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val cameraGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            // Both permissions must be granted to go ahead. For example, storage granted with
            // camera denied still counts as missing.
            var showPermissionDialog = (storageGranted != PackageManager.PERMISSION_GRANTED || cameraGranted != PackageManager.PERMISSION_GRANTED)
            if (!showPermissionDialog) {
                val cropOptions = d.j.a.g.a_2()
                val selectorDialog = d.j.a.h.b_2.a(cropOptions)
                selectorDialog.b_5(object : b_2 {
                    override fun onPickResult(result: a_2) {
                        if (null != pickingResult)
                            pickingResult.onPickResult(result)
                    }
                }).a(this)
            } else if (allowPermissionRequest) {
                this.pickingResult = pickingResult
                requestPhotoPermissions()
            }
        }
    }
}
